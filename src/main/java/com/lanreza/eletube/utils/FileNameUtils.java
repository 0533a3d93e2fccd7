package com.lanreza.eletube.utils;

import java.io.File;

/**
 * File name helpers.
 */
public final class FileNameUtils {

    /**
     * The name without its last extension: "a.b.vid" gives "a.b"; a name without a dot is kept.
     */
    public static String stripExtension(String name) {
        if (name == null)
            return null;
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String getBaseName(String name) {
        return stripExtension(name);
    }

    /**
     * The key a shared file's folder, page and thumbnail are named by. It is the base name: the
     * shared page "Click Me to Play <key>.html" leads back to "<key>.vid" beside it, and deleting a
     * task removes the folder only when its name contains the file's base name.
     */
    public static String getFileHash(String name) {
        return stripExtension(name);
    }

    public static boolean deleteDir(File dir) {
        return StringUtils.deleteDir(dir);
    }
}
