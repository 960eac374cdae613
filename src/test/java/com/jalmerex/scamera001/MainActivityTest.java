/*
 * Drives MainActivity under Robolectric through its controls and lifecycle, then checks its
 * fields, views and window flags, the shadowed SoundPool and the shadowed Camera's flash mode.
 * Before each test, start() builds a fresh activity on a device that reports a camera. Helpers
 * click views by id and read text and checked state; the camera is read by reflection. The fields
 * soundPool, mySound, myFlash, myIrregular, mySpeed and isRunning are read directly, so the tests
 * depend on those names staying visible to this package.
 */
package com.jalmerex.scamera001;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Index n is the radio button that sets mySound to n.
     */
    private static final int[] RADIOS = {R.id.radioButton0, R.id.radioButton1, R.id.radioButton2,
            R.id.radioButton3, R.id.radioButton4};
    /**
     * SOUNDS[i] is the clip that one shot must play when mySound is i + 1; for mySound 0 the test
     * expects none of them.
     */
    private static final int[] SOUNDS = {R.raw.camera_shutter_click_08, R.raw.camera_shutter_click_03,
            R.raw.camera_shutter_click_01};

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // The feature has to be set before setup so that the activity sees a device with a camera
        // when it starts.
        setCamera(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private static void setCamera(boolean present) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, present);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean checked(int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private Camera camera() {
        // Reads the private camera field by name, so renaming that field breaks these tests only
        // at run time.
        return ReflectionHelpers.getField(activity, "camera");
    }

    private String flashMode() {
        return camera().getParameters().getFlashMode();
    }

    private boolean keepsScreenOn() {
        // FLAG_KEEP_SCREEN_ON is one bit of the window flags, so masking it shows whether the
        // keep-screen option reached the window.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void startShowsTheLayoutOpensTheCameraAndLinksThePrivacyPage() {
        assertTrue(activity.findViewById(R.id.buttonOneShot).isShown());
        assertFalse(shadowOf(camera()).isReleased());

        TextView privacy = (TextView) activity.findViewById(R.id.textViewPrivacy);
        URLSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), URLSpan.class);
        assertEquals(1, links.length);
        // Robolectric records the started intent instead of launching anything, so
        // getNextStartedActivity returns the VIEW intent the link produced.
        links[0].onClick(privacy);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://www.app-studio.example/privacy/privacy2017.html"), intent.getData());
    }

    @Test
    public void deviceWithoutCameraIsTold() {
        // Clearing the feature before building a second activity means only that activity sees no
        // camera; the toast text comes from Robolectric's record of the latest toast.
        setCamera(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Your device doesn't have camera!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void radioButtonsChooseTheSoundThatOneShotPlays() {
        // One click turns myFlash off, as the flash check-box test shows, so one shot only plays a
        // sound here.
        click(R.id.checkBoxFlash);
        // Sounds are cleared before each choice. For choice 1, only SOUNDS[0] may have played. For
        // choice 0, all three checks expect false.
        for (int sound : new int[] {1, 2, 3, 0}) {
            shadowOf(activity.soundPool).clearPlayed();
            click(RADIOS[sound]);
            assertEquals(sound, activity.mySound);
            click(R.id.buttonOneShot);
            for (int i = 0; i < SOUNDS.length; i++) {
                assertEquals(i == sound - 1, shadowOf(activity.soundPool).wasResourcePlayed(SOUNDS[i]));
            }
        }

        // Choice 4 must play each of the three clips at least once over 100 shots.
        click(R.id.radioButton4);
        assertEquals(4, activity.mySound);
        for (int shot = 0; shot < 100; shot++) {
            click(R.id.buttonOneShot);
        }
        for (int sound : SOUNDS) {
            assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(sound));
        }
    }

    @Test
    public void checkBoxesSetFlashIrregularAndKeepScreenOn() {
        click(R.id.checkBoxFlash);
        assertFalse(activity.myFlash);
        click(R.id.checkBoxIrregular);
        assertTrue(activity.myIrregular);

        click(R.id.checkBoxKeepScreen);
        assertTrue(keepsScreenOn());
        click(R.id.checkBoxKeepScreen);
        assertFalse(keepsScreenOn());
    }

    @Test
    public void seekBarSetsTheSpeed() {
        ((SeekBar) activity.findViewById(R.id.seekBarSpeed)).setProgress(4);
        // Progress 4 gives speed 5 and the label " 5x", one more than the progress.
        assertEquals(" 5x", text(R.id.textViewSpeed));
        assertEquals(5, activity.mySpeed);
    }

    @Test
    public void oneShotPlaysFlashesAndStopsTheLoopAndTorchFirst() {
        click(R.id.radioButton1);
        click(R.id.buttonOneShot);
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(SOUNDS[0]));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());

        // With the torch on, one shot must switch the flash off and reset the button label to
        // "Torch on".
        click(R.id.buttonTorchOn);
        click(R.id.buttonOneShot);
        assertEquals("Torch on", text(R.id.buttonTorchOn));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());

        // A running loop must likewise be stopped by one shot.
        click(R.id.buttonRun);
        click(R.id.buttonOneShot);
        assertFalse(activity.isRunning);
        assertEquals("Run", text(R.id.buttonRun));
    }

    @Test
    public void runRepeatsUntilStop() throws InterruptedException {
        click(R.id.radioButton2);
        ((SeekBar) activity.findViewById(R.id.seekBarSpeed)).setProgress(9);
        click(R.id.buttonRun);
        assertEquals("Stop", text(R.id.buttonRun));
        // Polls every 10 ms, up to 500 times (about 5 s), until SOUNDS[1], the clip for choice 2,
        // has played at least twice.
        for (int wait = 0; wait < 500 && shadowOf(activity.soundPool).getResourcePlaybacks(SOUNDS[1]).size() < 2; wait++) {
            Thread.sleep(10);
        }
        click(R.id.buttonRun);
        assertEquals("Run", text(R.id.buttonRun));
        assertTrue(shadowOf(activity.soundPool).getResourcePlaybacks(SOUNDS[1]).size() > 1);
        // Stopping the loop must leave the flash off.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
    }

    @Test
    public void torchTurnsOnAndOff() {
        click(R.id.buttonTorchOn);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        assertEquals("Torch off", text(R.id.buttonTorchOn));
        click(R.id.buttonTorchOn);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        assertEquals("Torch on", text(R.id.buttonTorchOn));
    }

    @Test
    public void optionsAreKeptForTheNextStart() {
        click(R.id.radioButton3);
        click(R.id.checkBoxFlash);
        click(R.id.checkBoxIrregular);
        click(R.id.checkBoxKeepScreen);
        ((SeekBar) activity.findViewById(R.id.seekBarSpeed)).setProgress(4);
        // The whole lifecycle ends here, so the options must be read back by a new activity
        // instance.
        controller.pause().stop().destroy();

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(checked(R.id.radioButton3));
        // Flash was clicked off before the restart, so the box must come back unchecked.
        assertFalse(checked(R.id.checkBoxFlash));
        assertTrue(checked(R.id.checkBoxIrregular));
        assertTrue(checked(R.id.checkBoxKeepScreen));
        assertTrue(keepsScreenOn());
        assertEquals(4, ((SeekBar) activity.findViewById(R.id.seekBarSpeed)).getProgress());
        assertEquals(" 5x", text(R.id.textViewSpeed));
    }

    @Test
    public void leavingStopsTheLoopAndTorchAndReleasesTheCamera() {
        click(R.id.buttonRun);
        // Pausing while the loop runs must stop it and reset the button label.
        controller.pause();
        assertFalse(activity.isRunning);
        assertEquals("Run", text(R.id.buttonRun));

        controller.resume();
        click(R.id.buttonTorchOn);
        // The camera is kept in a local before pausing, because pause must release it and resume
        // must open a different one.
        Camera camera = camera();
        controller.pause();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals("Torch on", text(R.id.buttonTorchOn));
        assertTrue(shadowOf(camera).isReleased());

        controller.resume();
        assertNotSame(camera, camera());
        assertFalse(shadowOf(camera()).isReleased());
    }

    @Test
    public void backClosesOnlyWhenPressedTwiceWithinTwoSeconds() {
        activity.onBackPressed();
        assertEquals("Press back again to close", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Advances the clock past the 2000 ms window, so this press starts a new window instead of
        // closing. The press right after it falls inside that window and finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
