/*
 * Subclasses supply execute(); each task builds one runnable around itself, reused by every
 * submit() call, and setThread stores the running thread in a volatile field.
 */
package app.core;

import com.google.android.gms.internal.ads.bn0;
import com.google.android.gms.internal.ads.jf3;

public abstract class BackgroundTask {
    private final Runnable runnable = new TaskRunner(this);
    private volatile Thread thread;

    // Records the thread that runs the task.
    static void setThread(BackgroundTask task, Thread thread) {
        task.thread = thread;
    }

    public abstract void execute();

    public jf3 submit() {
        return bn0.a.b1(runnable);
    }
}
