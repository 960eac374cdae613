/*
 * Builds MainActivity on a device that reports a camera and writes its view tree to standard
 * output, one line for each view that has an id.
 */
package com.jalmerex.scamera001;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: does a phone launcher's part, starting MainActivity on a device with a camera, and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLauncher {

    @Test
    public void launch() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first child of android.R.id.content is the root of the activity's own layout.
        print(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    /**
     * Walks the tree depth-first, printing a parent before its children. A view without an id
     * prints nothing, but its children are still visited.
     */
    private static void print(View view) {
        if (view.getId() != View.NO_ID) {
            String line = view.getResources().getResourceEntryName(view.getId());
            // A CompoundButton is also a TextView, so its line gets both the quoted text and a
            // mark, e.g. checkBoxFlash "..." [x]. A SeekBar is a ProgressBar, so its line ends
            // with its progress.
            if (view instanceof TextView) line += " \"" + ((TextView) view).getText() + "\"";
            if (view instanceof CompoundButton) line += ((CompoundButton) view).isChecked() ? " [x]" : " [ ]";
            if (view instanceof ProgressBar) line += " progress " + ((ProgressBar) view).getProgress();
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
