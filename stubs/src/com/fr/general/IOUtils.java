/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.general;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class IOUtils {

    /** Copies file into the folder dir, made if missing. */
    public static void copy(File file, File dir) throws IOException {
        copy(new FileInputStream(file), file.getName(), dir);
    }

    /** Writes the stream, then closes it, as the file name in the folder dir. */
    public static void copy(InputStream in, String name, File dir) throws IOException {
        try (InputStream stream = in) {
            Files.createDirectories(dir.toPath());
            Files.copy(stream, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
