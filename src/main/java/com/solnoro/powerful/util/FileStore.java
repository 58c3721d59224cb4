/*
 * Reads and writes whole text files as UTF-8 in the app's private files folder; write replaces any
 * earlier content of the file.
 */
package com.solnoro.powerful.util;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text files in the app's private files folder.
 */
public class FileStore {
    public static String read(Context context, String fileName) throws IOException {
        // A missing file throws FileNotFoundException to the caller; the stream is closed on every
        // path.
        try (InputStream in = context.openFileInput(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Decoding once after all bytes are read keeps a multi-byte character whole when it
            // straddles two 4096-byte reads.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static void write(Context context, String fileName, String content) {
        try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Write failures are printed and swallowed, so a caller cannot tell that nothing was
            // saved.
            ThrowableExtension.printStackTrace(e);
        }
    }
}
