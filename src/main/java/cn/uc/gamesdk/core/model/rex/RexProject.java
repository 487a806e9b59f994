/*
 * Holds one rex_project row, filled by RexProjectDao.findValid and written by RexProjectDao.save,
 * plus a list of its nodes. The nodes list is not a table column and is neither loaded nor saved
 * by RexProjectDao.
 */
package cn.uc.gamesdk.core.model.rex;

import java.util.ArrayList;

/**
 * 资源项目（表 rex_project）
 */
public class RexProject {

    /**
     * Null until save or findValid sets it. save sets -1 when the insert fails.
     */
    private Long id;

    private String path;

    private String packTime;

    private boolean assetBased;

    private boolean valid;

    private int status;

    private long lastModified;

    /**
     * Starts empty and is never replaced. getNodes returns this same list, so callers add nodes to
     * it directly.
     */
    private ArrayList<RexNode> nodes = new ArrayList<RexNode>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPackTime() {
        return packTime;
    }

    public void setPackTime(String packTime) {
        this.packTime = packTime;
    }

    public boolean isAssetBased() {
        return assetBased;
    }

    public void setAssetBased(boolean assetBased) {
        this.assetBased = assetBased;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public ArrayList<RexNode> getNodes() {
        return nodes;
    }
}
