// Writes SDK log text (commands, PPG runs, history) to files in the app's internal storage.
package com.lm.sdk.utils;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class ImageSaverUtil {

    private static final String TAG = "ImageSaverUtil";

    /**
     * Writes {@code text} as one or more lines to files/{@code dir}/{@code fileName}, after what is
     * there when {@code append}, in place of it otherwise. Nothing is written before the SDK has
     * an application.
     */
    public static synchronized void saveImageToInternalStorage(Application application, String text, String dir,
                                                               String fileName, boolean append) {
        if (application == null) {
            return;
        }
        File folder = new File(application.getFilesDir(), dir);
        if (!folder.exists() && !folder.mkdirs()) {
            Log.e(TAG, "cannot create " + folder);
            return;
        }
        String line = text.endsWith("\n") ? text : text + "\n";
        try (Writer writer = new OutputStreamWriter(
                new FileOutputStream(new File(folder, fileName), append), StandardCharsets.UTF_8)) {
            writer.write(line);
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + fileName, e);
        }
    }
}
