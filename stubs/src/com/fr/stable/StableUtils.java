/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.stable;

import java.io.File;
import java.io.IOException;

public class StableUtils {

    /** Joins the parts with single slashes. */
    public static String pathJoin(String... paths) {
        return String.join("/", paths).replaceAll("/{2,}", "/");
    }

    /** Makes the file, and its folders, when it is missing. */
    public static void makesureFileExist(File file) throws IOException {
        mkdirs(file.getParentFile());
        file.createNewFile();
    }

    /** True when the folder is there afterwards. */
    public static boolean mkdirs(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Deletes the file, or the folder with all it holds. */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
