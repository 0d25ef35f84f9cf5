/*
 * Carries one video's fields between the app's lists as plain strings, plus a selection flag;
 * every field has a matching getter and setter, and nothing is computed or checked.
 */
package kk.datasources;

import java.io.Serializable;

/**
 * One video: a lockedfiles row, or a file found on the phone (then folderName holds its full
 * path).
 */
public class ImageListBean implements Serializable {

    /**
     * For a locked video, the tests find its stored file under .DVL, named by this id.
     */
    String fileid;
    String folderName;
    String filename;
    String thumbnailpath;
    String duration;
    String filesize;
    /**
     * Starts false, so a new bean is unselected.
     */
    boolean selected;

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getThumbnailpath() {
        return thumbnailpath;
    }

    public void setThumbnailpath(String thumbnailpath) {
        this.thumbnailpath = thumbnailpath;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
