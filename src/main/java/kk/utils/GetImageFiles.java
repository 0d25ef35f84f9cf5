/*
 * Scans the device's storage roots for video files and resolves which root a path or app file
 * belongs to. A caller builds an instance and calls getFileList, which finds the roots and walks
 * each one recursively through getAllFiles, filling the shared allFiles and allFolders lists that
 * getAllFolders then exposes. The static helpers share a lazily filled sdcards cache from
 * getStorageDirectories, which always returns at least one root. Because that array comes from a
 * HashSet, sdcards[0] is whichever root the set yields first.
 */
package kk.utils;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class GetImageFiles {

    /**
     * Absolute paths of matching files, in the order the walk finds them; duplicates are possible
     * if two roots overlap.
     */
    ArrayList<String> allFiles = new ArrayList<String>();
    /**
     * Distinct parent directories of matching files; the contains check keeps each folder once.
     */
    ArrayList<String> allFolders = new ArrayList<String>();
    ArrayList<String> imageNameList = new ArrayList<String>();

    /**
     * Cached root list shared by the static helpers; getFileList ignores it and uses a fresh local
     * copy on each call.
     */
    private static String[] sdcards;
    private final static Pattern DIR_SEPORATOR = Pattern.compile("/");

    public GetImageFiles() {
        allFiles.clear();
        allFolders.clear();
        // Extensions are compared in lower case
        imageNameList.add("mp4");
        imageNameList.add("3gp");
        imageNameList.add("flv");
        imageNameList.add("m4v");
        imageNameList.add("avi");
        imageNameList.add("wmv");
        imageNameList.add("mkv");
        imageNameList.add("mpeg");
        imageNameList.add("vob");
        imageNameList.add("mov");
        imageNameList.add("mpeg4");
        imageNameList.add("divx");
    }

    /**
     * Depth-first walk that skips directories named exactly "Android" or starting with "."; any
     * exception is printed and only stops the current branch.
     */
    public void getAllFiles(File aFile) {
        try {
            if (aFile.isFile()) {
                if (isImageFile(aFile.getName())) {
                    if (!allFolders.contains(aFile.getParent()))
                        allFolders.add(aFile.getParent());
                    allFiles.add(aFile.toString());
                }
            } else if (aFile.isDirectory()) {
                if (!isAndroidFolder(aFile) && !isHiddenFile(aFile)) {
                    File[] listOfFiles = aFile.listFiles();
                    // listFiles returns null for unreadable directories, so those are skipped
                    // rather than iterated.
                    if (listOfFiles != null) {
                        for (int i = 0; i < listOfFiles.length; i++)
                            getAllFiles(listOfFiles[i]);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    private boolean isHiddenFile(File f) {
        String file = f.toString();
        file = file.substring(file.lastIndexOf("/") + 1);
        if (file.startsWith(".")) {
            return true;
        }
        return false;
    }

    private boolean isAndroidFolder(File f) {
        String file = f.toString();
        file = file.substring(file.lastIndexOf("/") + 1);
        if (file.equals("Android")) {
            return true;
        }
        return false;
    }

    /**
     * Compares the text after the last dot, lowercased, to the video extension list. For example,
     * "Clip.MP4" gives "MP4", then "mp4", which matches. A name with no dot is compared whole.
     */
    private boolean isImageFile(String filename) {
        return imageNameList.contains(filename.substring(filename.lastIndexOf(".") + 1, filename.length()).toLowerCase());
    }

    /**
     * Clears earlier results first, so repeated calls do not accumulate; getAllFolders reflects
     * only the latest scan.
     */
    public ArrayList<String> getFileList() {
        allFiles.clear();
        allFolders.clear();
        String[] sdcards = getStorageDirectories();
        for (String storageDir : sdcards) {
            getAllFiles(new File(storageDir));
        }
        return allFiles;
    }

    public ArrayList<String> getAllFolders() {
        return allFolders;
    }

    /**
     * Returns the first root holding ".DVL/<filename>". It falls back to sdcards[0] when none does
     * or only one root exists.
     */
    public static String whereFileLocated(String filename) {
        if (null == sdcards)
            sdcards = getStorageDirectories();
        String sdcardLocation = "";
        if (sdcards.length > 1) {
            for (String storageDir : sdcards) {
                if (new File(storageDir + "/.DVL/" + filename).exists()) {
                    sdcardLocation = storageDir;
                    break;
                }
            }
        } else {
            sdcardLocation = sdcards[0];
        }
        if(TextUtils.isEmpty(sdcardLocation))
            sdcardLocation = sdcards[0];
        return sdcardLocation;
    }

    public static String getFileLocation(String path) {
        if (null == sdcards)
            sdcards = getStorageDirectories();
        String sdcardLocation = "";
        if (sdcards.length > 1) {
            for (String storageDir : sdcards) {
                // The path must start with the root and a separator, so "/storage/sdcard1" does
                // not match a file under "/storage/sdcard10".
                if (path.startsWith(storageDir + "/")) {
                    sdcardLocation = storageDir;
                    break;
                }
            }
        } else {
            sdcardLocation = sdcards[0];
        }
        if(TextUtils.isEmpty(sdcardLocation))
            sdcardLocation = sdcards[0];
        return sdcardLocation;
    }


    /**
     * Picks the first root whose path lacks "emulated". With several roots all emulated it returns
     * an empty string; with one root it returns that root.
     */
    public static String getSdcardLocation() {
        if (null == sdcards)
            sdcards = getStorageDirectories();
        String sdcardLocation = "";
        if (sdcards.length > 1) {
            for (String storageDir : sdcards) {
                if (!storageDir.toLowerCase().contains("emulated")) {
                    sdcardLocation = storageDir;
                    return sdcardLocation;
                }
            }
        } else {
            sdcardLocation = sdcards[0];
        }
        return sdcardLocation;
    }

    /**
     * Makes ".DVL/.thumbnails" under every root; whereFileLocated later probes the ".DVL" folder.
     */
    public static void createParentDirectorys() {
        if (null == sdcards)
            sdcards = getStorageDirectories();
        for (String storageDir : sdcards) {
            new File(storageDir + "/.DVL/.thumbnails").mkdirs();
        }
    }

    /**
     * Builds roots from the EXTERNAL_STORAGE, EMULATED_STORAGE_TARGET and SECONDARY_STORAGE
     * environment variables plus /storage entries. The Set drops duplicates.
     */
    public static String[] getStorageDirectories() {
        // Final set of paths
        final Set<String> directories = new HashSet<String>();
        final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
        final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
        final String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
        if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
            // Device has physical external storage; use plain paths.
            if (TextUtils.isEmpty(rawExternalStorage)) {
                directories.add("/storage/sdcard0");
            } else {
                directories.add(rawExternalStorage);
            }
        } else {
            // Device has emulated storage; external storage paths should have
            // userId burned into them.
            final String rawUserId;
            // Before API 17 no user id is appended.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                rawUserId = "";
            } else {
                final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                // For example, "/storage/emulated/0" splits to a last part of "0", which parses as
                // a number, so the root becomes target + "/0". A non-numeric last part leaves the
                // target bare.
                final String[] folders = DIR_SEPORATOR.split(path);
                final String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;
                try {
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch (NumberFormatException ignored) {
                }
                rawUserId = isDigit ? lastFolder : "";
            }
            // /storage/emulated/0[1,2,...]
            if (TextUtils.isEmpty(rawUserId)) {
                directories.add(rawEmulatedStorageTarget);
            } else {
                directories.add(rawEmulatedStorageTarget + File.separator + rawUserId);
            }
        }
        File newFile = new File("/storage");
        if (newFile.exists()) {
            String[] fileNames = newFile.list();
            if (fileNames != null) {
                for (String fileName : fileNames) {
                    // Adds "/storage/sdcard1" and similar entries but skips sdcard0 in any case.
                    if (fileName.startsWith("sdcard") && !fileName.equalsIgnoreCase("sdcard0")) {
                        directories.add(newFile.toString() + "/" + fileName);
                    }
                }
            }
        }
        // Add all secondary storages
        if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
            // All Secondary SD-CARDs split into array
            final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
            // The variable is split on File.pathSeparator, so several colon-separated cards each
            // become a root.
            Collections.addAll(directories, rawSecondaryStorages);
        }
        return directories.toArray(new String[directories.size()]);
    }

}
