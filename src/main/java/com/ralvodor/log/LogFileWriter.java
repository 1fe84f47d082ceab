/*
 * Writes or appends text as UTF-8 to a file path through one shared instance, and reports success
 * as a boolean instead of throwing. Both public methods go through write.
 */
package com.ralvodor.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes log text to files, creating the parent folder when needed.
 */
public class LogFileWriter {
    private static final LogFileWriter instance = new LogFileWriter();

    public static LogFileWriter getInstance() {
        return instance;
    }

    public boolean writeToFile(String text, String path) {
        return write(text, path, false);
    }

    public boolean appendToFile(String text, String path) {
        return write(text, path, true);
    }

    /**
     * Returns false for null text or path, for a parent folder that cannot be made, or for any
     * IOException, which is logged.
     */
    private boolean write(String text, String path, boolean append) {
        if (text == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // A bare file name has no parent folder, so folder creation is skipped.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // When append is false, an existing file is truncated. try-with-resources closes the
        // stream whether the write succeeds or fails.
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            LogUtil.error("", e);
            return false;
        }
    }
}
