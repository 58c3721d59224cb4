/*
 * Finds video files by walking external storage and formats their lengths. getLocalMovies starts a
 * recursive walk in collectMovies, which tests each file with isVideo, reads its length through
 * readDuration and adds a LocalMovie to the list kept under its folder's name. formatDuration
 * turns such a length in milliseconds into clock text.
 */
package com.solnoro.powerful.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.solnoro.powerful.widget.local.model.LocalMovie;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DateUtils {
    /**
     * Matched against the end of the lowercased file name, so Clip.MP4 counts while readme.txt
     * does not.
     */
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".mkv", ".avi", ".ts", ".flv", ".mov", ".wmv",
            ".rmvb", ".rm", ".3gp", ".m4v", ".mpg", ".mpeg", ".webm"};

    /**
     * The video files under the device's external storage, keyed by the name of their folder.
     */
    public static Map<String, List<LocalMovie>> getLocalMovies(Context context) {
        Map<String, List<LocalMovie>> movies = new HashMap<>();
        collectMovies(Environment.getExternalStorageDirectory(), movies);
        return movies;
    }

    /**
     * Folders are keyed by their own name, not their path, so two folders with the same name share
     * one list; files lying directly in the storage root go under the root folder's name.
     */
    private static void collectMovies(File dir, Map<String, List<LocalMovie>> movies) {
        File[] files = dir.listFiles();
        // listFiles gives null for a folder that cannot be read, which ends this branch instead of
        // failing the whole walk.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collectMovies(file, movies);
            } else if (isVideo(file.getName())) {
                List<LocalMovie> folder = movies.get(dir.getName());
                if (folder == null) {
                    folder = new ArrayList<>();
                    movies.put(dir.getName(), folder);
                }
                String path = file.getAbsolutePath();
                // The file's own path is also passed as its thumbnail path.
                folder.add(new LocalMovie(file.getName(), path, path, readDuration(path), file.lastModified()));
            }
        }
    }

    public static boolean isVideo(String name) {
        // Locale.US keeps lowercasing the same under any device language.
        String lowerName = name.toLowerCase(Locale.US);
        for (String extension : VIDEO_EXTENSIONS) {
            if (lowerName.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Duration in milliseconds, 0 when the file does not tell it.
     */
    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Text that is not a number throws inside the try and so also ends as 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return 0;
        } finally {
            try {
                // The retriever is released on every path; a failure while releasing is only
                // printed.
                retriever.release();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Milliseconds as hh:mm:ss, e.g. 5430000 gives "01:30:30".
     */
    public static String formatDuration(long duration) {
        long seconds = duration / 1000;
        // Hours are not wrapped at 24: 125000 gives 00:02:05 and 90000000 gives 25:00:00.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
