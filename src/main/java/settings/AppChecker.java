package settings;

import android.app.Application;

import com.evlatro.common.util.ResourceHelper;

/**
 * Decides whether the game settings are set up in this process: only in the main process (the one
 * named after the package), not in the app's other processes.
 */
public class AppChecker {
    public static boolean shouldInit(Application app) {
        String processName = ResourceHelper.getProcessName(app);
        // A process whose name cannot be read is taken for the main one.
        return processName == null || processName.equals(app.getPackageName());
    }
}
