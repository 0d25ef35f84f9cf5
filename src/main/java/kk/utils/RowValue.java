/*
 * Serializable record of one file's id, name, duration, path, size and thumbnail path as strings.
 */
package kk.utils;

import java.io.Serializable;

public class RowValue implements Serializable {
    public String fileid;
    public String filename;
    public String duration;
    public String filepath;
    public String filesize;
    public String thumbnailpath;
}
