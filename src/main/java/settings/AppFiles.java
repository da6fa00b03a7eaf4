package settings;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the game keeps its files.
 */
public class AppFiles {
    /**
     * The game's storage dir: the app's files dir on shared storage while that is mounted, else the
     * app's internal files dir.
     */
    public static File getStorageDir(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File external = context.getExternalFilesDir(null);
            if (external != null) {
                return external;
            }
        }
        return context.getFilesDir();
    }
}
