package threading;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs short background tasks, one after another, on a shared thread with a Looper (its tasks may
 * create Handler-based listeners such as PhoneStateListener).
 */
public class TaskExecutor {
    private static HandlerThread thread;

    private TaskExecutor() {
    }

    public static synchronized void execute(Runnable task) {
        if (thread == null || !thread.isAlive()) {
            thread = new HandlerThread("task-executor");
            thread.setDaemon(true);
            thread.start();
        }
        new Handler(thread.getLooper()).post(task);
    }
}
