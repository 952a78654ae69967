/*
 * Keeps one delayed finish task on the main looper. The constructor schedules it, and each
 * onActivity call pushes it back by the full delay. After shutdown, no call can schedule it again.
 */
package ctrip.android.qrcode.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Finishes the scan activity after five minutes without a scan.
 */
public final class QRInactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask;
    private boolean shutdown;

    public QRInactivityTimer(final Activity activity) {
        finishTask = new Runnable() {
            @Override
            public void run() {
                // The activity may already be closing when the delay runs out, and then it is not
                // finished a second time.
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        };
        onActivity();
    }

    /** Starts the countdown again. */
    public void onActivity() {
        // Removing the task first keeps at most one pending, so the countdown restarts instead of
        // stacking.
        handler.removeCallbacks(finishTask);
        if (!shutdown) {
            handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
        }
    }

    /** Stops the countdown for good. */
    public void shutdown() {
        shutdown = true;
        handler.removeCallbacks(finishTask);
    }
}
