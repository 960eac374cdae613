/*
 * Closes an activity only when back is pressed twice within 2000 ms. A press outside that window
 * starts a new one by recording its time and showing a hint toast.
 */
package com.jalmerex.scamera001;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

public class BackPressCloseHandler {

    private final Activity activity;
    private long backKeyPressedTime = 0;
    private Toast toast;

    public BackPressCloseHandler(Activity activity) {
        this.activity = activity;
    }

    public void onBackPressed() {
        long now = SystemClock.elapsedRealtime();
        // A null toast marks the very first press, which never finishes the activity.
        if (toast != null && now <= backKeyPressedTime + 2000) {
            toast.cancel();
            activity.finish();
            return;
        }
        backKeyPressedTime = now;
        toast = Toast.makeText(activity, "Press back again to close", Toast.LENGTH_SHORT);
        toast.show();
    }
}
