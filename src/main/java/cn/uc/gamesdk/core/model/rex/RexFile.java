/*
 * Holds one rex_file row: its id, the owning node's id, file name, path, a state flag and the
 * last-modified time. The id is a Long, so it can be null for a file with no row yet. state is a
 * boolean that stands for the INTEGER state column.
 */
package cn.uc.gamesdk.core.model.rex;

/**
 * 资源文件（表 rex_file）
 */
public class RexFile {

    private Long id;

    /**
     * Refers to a rex_node _id.
     */
    private long rexNodeId;

    private String fileName;

    private String path;

    private boolean state;

    private long lastModified;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getRexNodeId() {
        return rexNodeId;
    }

    public void setRexNodeId(long rexNodeId) {
        this.rexNodeId = rexNodeId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
