/*
 * Serializable holder that pairs a folder name and an image name with a list of ImageListBean
 * children, using plain getters and setters.
 */
package kk.datasources;

import java.io.Serializable;
import java.util.ArrayList;

public class AllImageListBean implements Serializable {

    String foldername;
    /**
     * Starts as an empty list, so getChildList returns a list until setChildList replaces it, and
     * the getter hands out this same list for callers to change.
     */
    ArrayList<ImageListBean> childList = new ArrayList<ImageListBean>();
    String imagename;

    public String getFoldername() {
        return foldername;
    }

    public void setFoldername(String foldername) {
        this.foldername = foldername;
    }

    public ArrayList<ImageListBean> getChildList() {
        return childList;
    }

    public void setChildList(ArrayList<ImageListBean> childList) {
        this.childList = childList;
    }

    public String getImagename() {
        return imagename;
    }

    public void setImagename(String imagename) {
        this.imagename = imagename;
    }


}
