package us.talravik.core.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {
    /**
     * Creates the talravik folder on external storage if it is absent and returns it either way.
     */
    public static File getDefaultDataDir() {
        Environment.getExternalStorageDirectory();
        String dataDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/talravik";

        File f = new File(dataDir);
        if (! f.exists()) {
            f.mkdirs();
        }

        return f;
    }
}
