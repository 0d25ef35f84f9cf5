/*
 * Sorts a path into a numbered category by its ending and opens image, video, audio or text files
 * in whichever app handles a view intent for that media type.
 */
package kk.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class OpenFilesInDefaultView {

    /**
     * Tests the whole string's suffix, not a parsed extension. It returns 1 for image, 2 for
     * video, 3 for mp3, 4 for text-like and 5 otherwise. Only the listed lower- and upper-case
     * forms match, so "a.Mp4" gives 5. Earlier branches win, and "page.xhtml" already matches
     * "html", giving 4.
     */
    public int getFileType(String file) {
        if (file.endsWith("jpg") ||
                file.endsWith("JPG") ||
                file.endsWith("JPEG") ||
                file.endsWith("jpeg") ||
                file.endsWith("png") ||
                file.endsWith("PNG") ||
                file.endsWith("gif") ||
                file.endsWith("gif") ||
                file.endsWith("bmp") ||
                file.endsWith("jpeg")) {
            return 1;
        } else if (file.endsWith("mp4") ||
                file.endsWith("MP4") ||
                file.endsWith("3gp") ||
                file.endsWith("3GP") ||
                file.endsWith("3gpp") ||
                file.endsWith("3GPP") ||
                file.endsWith("avi") ||
                file.endsWith("AVI") ||
                file.endsWith("flv") ||
                file.endsWith("FLV") ||
                file.endsWith("ogg") ||
                file.endsWith("OGG") ||
                file.endsWith("webm") ||
                file.endsWith("WEBM") ||
                file.endsWith("m4v") ||
                file.endsWith("m4v")) {
            return 2;
        } else if (file.endsWith("mp3") ||
                file.endsWith("MP3")) {
            return 3;
        } else if (file.endsWith("html") ||
                file.endsWith("HTML") ||
                file.endsWith("htm") ||
                file.endsWith("HTM") ||
                file.endsWith("xhtml") ||
                file.endsWith("XHTML") ||
                file.endsWith("xml") ||
                file.endsWith("XML") ||
                file.endsWith("txt") ||
                file.endsWith("TXT") ||
                file.endsWith("json") ||
                file.endsWith("JSON")) {
            return 4;
        }
        return 5;
    }

    /**
     * Type 5 has no case, so nothing is launched for unknown files. startActivity throws
     * ActivityNotFoundException when no app accepts the intent.
     */
    public void openFile(Activity act, String filename) {
        int fileType = getFileType(filename);
        Intent intent = new Intent();
        switch (fileType) {
            case 1:
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + filename), "image/*");
                act.startActivity(intent);
                break;
            case 2:
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + filename), "video/*");
                act.startActivity(intent);
                break;
            case 3:
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + filename), "audio/*");
                act.startActivity(intent);
                break;
            case 4:
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + filename), "text/*");
                act.startActivity(intent);
                break;
        }
    }

}
