package com.velritor.vpnz.utils;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /**
     * The app's own folder for downloaded files (config, disallowapp, GIFs, apk), created when
     * missing. No trailing slash: callers append "/" + file name.
     */
    public static String getPath(Context context) {
        File dir = new File(context.getFilesDir(), "download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static boolean checkFile(String path) {
        return new File(path).exists();
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Removes everything the folder holds; the folder itself stays.
     */
    public static void deleteDir(String path) {
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteDir(file.getAbsolutePath());
            }
            file.delete();
        }
    }
}
