/*
 * Helpers for files on disk: a depth-first delete, reading back one serialized object from a file,
 * and listing entries of the app data directory that pass a CrashFileFilter. Every exception is
 * logged under the "IBG-NDK" tag rather than thrown. A null path, a missing file or a missing
 * context gives an early return, a null result or an empty list.
 */
package com.instabug.ndkcrash.utils;

import android.content.Context;

import com.instabug.library.Instabug;
import com.instabug.library.util.InstabugSDKLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;

public final class CrashFileUtils {

    public static void deleteRecursively(String path) {
        try {
            if (path == null) {
                return;
            }

            File file = new File(path);
            if (!file.exists()) {
                return;
            }
            // Children are deleted before the directory itself because File.delete cannot remove a
            // non-empty directory. listFiles returns null on an I/O error, and in that case the
            // children are skipped.
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File child : files) {
                        deleteRecursively(child.getAbsolutePath());
                    }
                }
            }
            // The boolean result is ignored, so a failed delete passes silently and nothing is
            // logged.
            file.delete();
        } catch (Exception e) {
            InstabugSDKLogger.e("IBG-NDK", e.toString(), e);
        }
    }

    public static Object loadObject(String filePath) {
        if (filePath == null) {
            return null;
        }

        FileInputStream fis = null;
        ObjectInputStream ois = null;

        try {
            if (!new File(filePath).exists()) {
                return null;
            }
            fis = new FileInputStream(filePath);
            ois = new ObjectInputStream(fis);
            // Only the first object in the stream is read. The finally block still runs after this
            // return and closes both streams.
            return ois.readObject();

        } catch (Exception e) {
            InstabugSDKLogger.e("IBG-NDK", e.toString(), e);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (ois != null) {
                    ois.close();
                }
            } catch (Exception e) {
                InstabugSDKLogger.e("IBG-NDK", e.toString(), e);
            }
        }
        return null;
    }

    public final synchronized ArrayList<File> getCrashFiles() {
        ArrayList<File> crashFiles = new ArrayList<>();
        Context context = Instabug.getApplicationContext();
        if (context == null)
            return crashFiles;

        File filesDir = context.getFilesDir();
        // The scan covers the parent of getFilesDir, which is the app's data directory, and not
        // the files directory itself. A null parent or a failed listing leaves the list empty.
        File parentDir = filesDir.getParentFile();
        CrashFileFilter filter = new CrashFileFilter();
        if (parentDir != null) {
            File[] stateFiles = parentDir.listFiles(filter);
            if (stateFiles != null) {
                crashFiles.addAll(Arrays.asList(stateFiles));
            }
        }
        return crashFiles;
    }
}
