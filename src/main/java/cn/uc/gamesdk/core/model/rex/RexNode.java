/*
 * Holds one rex_node row: its id, the owning project's id, the node number, validity,
 * last-modified time, entry and version. Unlike RexProject and RexFile, the id here is a primitive
 * long, so an unsaved node reads 0 rather than null.
 */
package cn.uc.gamesdk.core.model.rex;

/**
 * 资源目录（表 rex_node）
 */
public class RexNode {

    private long id;

    /**
     * Matches the rex_proj_id column, which points at a rex_project _id.
     */
    private long rexProjId;

    /**
     * Kept as text to match the TEXT column. No numeric parsing happens here.
     */
    private String rexNodeNbr;

    private boolean valid;

    private long lastModified;

    private String entry;

    private String version;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRexProjId() {
        return rexProjId;
    }

    public void setRexProjId(long rexProjId) {
        this.rexProjId = rexProjId;
    }

    public String getRexNodeNbr() {
        return rexNodeNbr;
    }

    public void setRexNodeNbr(String rexNodeNbr) {
        this.rexNodeNbr = rexNodeNbr;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getEntry() {
        return entry;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
