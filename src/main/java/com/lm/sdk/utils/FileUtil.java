// Where the SDK keeps downloaded firmware files.
package com.lm.sdk.utils;

import android.app.Activity;

import java.io.File;

public class FileUtil {

    /** Path of {@code fileName} in the app's external files directory (internal if none). */
    public static String getSDPath(Activity activity, String fileName) {
        File dir = activity.getExternalFilesDir(null);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + dir);
        }
        return new File(dir, fileName).getAbsolutePath();
    }
}
