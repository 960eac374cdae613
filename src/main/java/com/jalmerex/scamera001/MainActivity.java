/*
 * Drives the camera flash and a shutter sound from one screen: settings widgets update fields, and
 * three buttons fire a single flash, start or stop a repeating flash loop on a worker thread, or
 * toggle a steady torch. One Camera and its shared Parameters object are opened in onCreate or
 * onResume and released in onPause, after any running loop or lit torch is stopped. The loop and
 * the torch are kept exclusive, because each button first shuts down whichever mode is active.
 * Settings are read from preferences in onStart and written back in onStop, so they persist
 * between sessions.
 */
package com.jalmerex.scamera001;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Random;

public class MainActivity extends AppCompatActivity {

    private BackPressCloseHandler backPressCloseHandler;

    private RadioGroup radioButtonGroup0;
    private RadioButton radioButton0;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RadioButton radioButton3;
    private RadioButton radioButton4;

    private CheckBox checkBoxFlash;
    private CheckBox checkBoxIrregular;
    private CheckBox checkBoxKeepScreen;
    private SeekBar seekBarSpeed;
    private TextView textViewSpeed;

    private Button buttonOneShot;
    private Button buttonRun;
    private Button buttonTorchOn;

    PackageManager pm;
    private Camera camera;
    /**
     * Single Parameters instance fetched once per camera open; every flash change edits it and
     * then pushes it back with setParameters.
     */
    Camera.Parameters p;
    Thread runThread;

    private final String TAG = "MyLog";

    /**
     * Sound code: 0 plays nothing, 1 to 3 play shutterSound[mySound-1], and 4 picks one of the
     * three at random on each shot.
     */
    int mySound = 0;
    boolean myFlash = true;
    boolean myIrregular = false;
    boolean myKeepScreen = false;
    /**
     * Speed factor starting at 1; it always equals the seek bar progress plus one.
     */
    int mySpeed = 1;
    boolean isTorchOn = false;

    TextView textViewPrivacy;
    /**
     * Up to three clips may sound at once, on the notification stream.
     */
    SoundPool soundPool = new SoundPool(3, AudioManager.STREAM_NOTIFICATION, 0);
    /**
     * Holds the sound ids returned by load; the index, not the load order, decides which clip each
     * sound code plays.
     */
    int[] shutterSound = new int[3];

    private AdView mAdView;
    /**
     * Loop flag: the worker checks it once per cycle, so every stop path clears it and then joins
     * the thread.
     */
    boolean isRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "MainActivity::onCreate");

        backPressCloseHandler = new BackPressCloseHandler(this);

        setContentView(R.layout.activity_main);

        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.ad_unit_id));


        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        textViewPrivacy = (TextView) findViewById(R.id.textViewPrivacy);
        textViewPrivacy.setText(Html.fromHtml("<a href=\"http://www.app-studio.example/privacy/privacy2017.html\">개인정보처리방침</a>"));
        textViewPrivacy.setClickable(true);
        textViewPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

        radioButtonGroup0 = (RadioGroup)findViewById(R.id.radioButtonGroup0);
        radioButton0 = (RadioButton)findViewById(R.id.radioButton0);
        radioButton1 = (RadioButton)findViewById(R.id.radioButton1);
        radioButton2 = (RadioButton)findViewById(R.id.radioButton2);
        radioButton3 = (RadioButton)findViewById(R.id.radioButton3);
        radioButton4 = (RadioButton)findViewById(R.id.radioButton4);

        checkBoxFlash = (CheckBox)findViewById(R.id.checkBoxFlash);
        checkBoxIrregular = (CheckBox)findViewById(R.id.checkBoxIrregular);
        checkBoxKeepScreen = (CheckBox)findViewById(R.id.checkBoxKeepScreen);
        seekBarSpeed = (SeekBar)findViewById(R.id.seekBarSpeed);
        textViewSpeed = (TextView)findViewById(R.id.textViewSpeed);

        buttonOneShot = (Button)findViewById(R.id.buttonOneShot);
        buttonRun = (Button)findViewById(R.id.buttonRun);
        buttonTorchOn = (Button)findViewById(R.id.buttonTorchOn);

        pm = this.getPackageManager();
        // Without the camera feature no camera is opened and none of the listeners below are
        // attached.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Log.e("err", "Device has no camera!");
            Toast.makeText(getApplicationContext(), "Your device doesn't have camera!", Toast.LENGTH_SHORT).show();
        } else {
            // Opened here, so the first onResume finds it non-null and does not open it a second
            // time.
            camera = Camera.open();
            camera.startPreview();
            p = camera.getParameters();



            radioButtonGroup0.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    // Maps the checked button to its sound code; any other id leaves mySound
                    // unchanged.
                    switch (checkedId){
                        case R.id.radioButton0:
                            mySound = 0;
                            break;
                        case R.id.radioButton1:
                            mySound = 1;
                            break;
                        case R.id.radioButton2:
                            mySound = 2;
                            break;
                        case R.id.radioButton3:
                            mySound = 3;
                            break;
                        case R.id.radioButton4:
                            mySound = 4;
                            break;
                    }
                    Log.d("My Log", "mySound = " + mySound);
                }
            });

            checkBoxFlash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    myFlash = isChecked;
                }
            });

            checkBoxIrregular.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    myIrregular = isChecked;
                }
            });

            checkBoxKeepScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The window flag follows the checkbox, keeping the screen lit only while it
                    // is checked.
                    if(isChecked == true){
                        myKeepScreen = true;
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }else{
                        myKeepScreen = false;
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            });

            seekBarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress 0 shows " 1x" and progress 2 shows " 3x"; the loop squares this
                    // factor to get its timing.
                    textViewSpeed.setText(" " + (progress+1) + "x");
                    mySpeed = progress + 1;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            shutterSound[0] = soundPool.load(this, R.raw.camera_shutter_click_08,0);
            shutterSound[2] = soundPool.load(this, R.raw.camera_shutter_click_01,0);
            shutterSound[1] = soundPool.load(this, R.raw.camera_shutter_click_03,0);

            buttonOneShot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A running loop is stopped and joined first so the worker cannot switch the
                    // flash while this shot uses it; the join can block the UI for up to two
                    // half-periods.
                    if(isRunning){
                        isRunning = false;
                        try {
                            runThread.join();
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runThread = null;
                        buttonRun.setText(getString(R.string.run));
                    }
                    if(isTorchOn){
                        isTorchOn = false;
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(p);
                        buttonTorchOn.setText(getString(R.string.torch_on));
                    }

                    // E.g. mySound 2 plays shutterSound[1], while mySound 0 falls through both
                    // branches and plays nothing.
                    if(1<=mySound && mySound<=3){
                        soundPool.play(shutterSound[mySound-1], 1, 1, 0, 0, 1);
                    }else if(mySound==4){
                        Random random = new Random();
                        soundPool.play(shutterSound[random.nextInt(shutterSound.length)], 1, 1, 0, 0, 1);
                    }
                    // The flash stays lit for 200 ms while this listener sleeps on the UI thread,
                    // then is switched off.
                    if(myFlash){
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(p);
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(p);
                    }

                }
            });

            buttonRun.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The torch is switched off first because the loop will drive the same flash.
                    if(isTorchOn){
                        isTorchOn = false;
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(p);
                        buttonTorchOn.setText(getString(R.string.torch_on));
                    }
                    if(isRunning){
                        isRunning = false;
                        try {
                            runThread.join();
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runThread = null;
                        buttonRun.setText(getString(R.string.run));
                    }else{
                        // isRunning is set before start so the loop's first check sees true;
                        // otherwise the worker would exit at once.
                        runThread = new Thread(new myRunnable());
                        isRunning = true;
                        runThread.start();
                        buttonRun.setText(getString(R.string.stop));
                    }
                }
            });

            buttonTorchOn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Ending the loop before lighting the torch keeps the worker from turning the
                    // flash off underneath it.
                    if(isRunning){
                        isRunning = false;
                        try {
                            runThread.join();
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        runThread = null;
                        buttonRun.setText(getString(R.string.run));
                    }
                    if(isTorchOn){
                        isTorchOn = false;
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(p);
                        buttonTorchOn.setText(getString(R.string.torch_on));
                    }else{
                        isTorchOn = true;
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(p);
                        buttonTorchOn.setText(getString(R.string.torch_off));
                    }
                }
            });

        }
    }

    @Override
    protected void onStart(){
        // Reads the values stored by onStop; each default matches that field's initial value.
        SharedPreferences prefs = getSharedPreferences("FakeCamera", Context.MODE_PRIVATE);
        mySound = prefs.getInt("mySound", 0);
        // Checking a radio button fires the group listener, which writes the same code back to
        // mySound; a stored value outside 0 to 4 checks nothing.
        if(mySound == 0){
            radioButton0.setChecked(true);
        }else if(mySound == 1){
            radioButton1.setChecked(true);
        }else if(mySound == 2){
            radioButton2.setChecked(true);
        }else if(mySound == 3){
            radioButton3.setChecked(true);
        }else if(mySound == 4){
            radioButton4.setChecked(true);
        }

        myFlash = prefs.getBoolean("myFlash", true);
        if(myFlash == true){
            checkBoxFlash.setChecked(true);
        }else{
            checkBoxFlash.setChecked(false);
        }

        myIrregular = prefs.getBoolean("myIrregular", false);
        if(myIrregular == true){
            checkBoxIrregular.setChecked(true);
        }else{
            checkBoxIrregular.setChecked(false);
        }

        // setChecked fires the keep-screen listener only when the state changes, and that listener
        // sets or clears the window flag.
        myKeepScreen = prefs.getBoolean("myKeepScreen", false);
        if(myKeepScreen == true){
            checkBoxKeepScreen.setChecked(true);
        }else{
            checkBoxKeepScreen.setChecked(false);
        }

        mySpeed = prefs.getInt("mySpeed", 1);
        // Progress is zero-based, so a stored speed of 3 sets progress 2.
        seekBarSpeed.setProgress(mySpeed - 1);

        super.onStart();
    }

    @Override
    public void onResume() {
        // Reopens the camera released by onPause; on the first resume after onCreate it is already
        // open and is reused.
        if(camera == null){
            camera = Camera.open();
            camera.startPreview();
            p = camera.getParameters();
        }
        mAdView.resume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The loop must be stopped and joined before the camera is released below, since the
        // worker calls setParameters on it.
        if(isRunning){
            isRunning = false;
            try {
                runThread.join();
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            runThread = null;
            buttonRun.setText(getString(R.string.run));
        }
        if(isTorchOn){
            isTorchOn = false;
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(p);
            buttonTorchOn.setText(getString(R.string.torch_on));
        }
        // Releasing and nulling the camera frees it while paused and tells onResume to reopen it.
        if(camera != null){
            camera.release();
            camera = null;
        }
        mAdView.pause();
        super.onPause();
    }

    @Override
    protected void onStop(){

        // commit writes synchronously, so the values are stored before the activity stops; onStart
        // reads them back under the same keys.
        SharedPreferences prefs = getSharedPreferences("FakeCamera", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("mySound", mySound);
        ed.putBoolean("myFlash", myFlash);
        ed.putBoolean("myIrregular", myIrregular);
        ed.putBoolean("myKeepScreen", myKeepScreen);
        ed.putInt("mySpeed", mySpeed);
        ed.commit();
        super.onStop();
    }

    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onDestroy() {
        mAdView.destroy();
        super.onDestroy();
    }


    /**
     * Worker for the run button: each cycle plays the chosen sound, lights the flash for one
     * half-period and leaves it off for another, until isRunning is cleared.
     */
    public class myRunnable implements Runnable {
        @Override
        public void run(){
            try{
                while(isRunning){
                    // Copied once per cycle so the range check and the array index use the same
                    // value even if the radio group changes it meanwhile.
                    int mySoundLocal = mySound;
                    if(1<=mySoundLocal && mySoundLocal<=3){
                        soundPool.play(shutterSound[mySoundLocal-1], 1, 1, 0, 0, 1);
                    }else if(mySoundLocal==4){
                        Random random = new Random();
                        soundPool.play(shutterSound[random.nextInt(shutterSound.length)], 1, 1, 0, 0, 1);
                    }
                    // Half-period in ms, shrinking with the square of the speed factor
                    int halfPeriod = (int)(1000 * (1.0 / (mySpeed*mySpeed)));
                    // Worked values: speed 1 gives 1000 ms, speed 2 gives 250 ms, speed 3 gives
                    // 111 ms (1000/9 truncated), so a full cycle at 2x lasts 500 ms.
                    Log.d("My Log", "halfPeriod = " + halfPeriod + " / mySpeed = " + mySpeed);
                    // Captured before lighting, so the same value decides whether to turn the
                    // flash off, even if the checkbox is toggled mid-cycle.
                    boolean myFlashLocal = myFlash;
                    if(myIrregular){
                        // Randomly vary the interval by about +/-50%
                        Random random = new Random();
                        // percent runs from -50 to 49; e.g. halfPeriod 250 with percent -20
                        // becomes 250 + (int)(-50.0) = 200.
                        int percent = random.nextInt(100) - 50;
                        halfPeriod = (halfPeriod + (int)(halfPeriod * (percent/100.0)));
                        Log.d("My Log", "halfPeriod = " + halfPeriod );
                    }
                    if(myFlashLocal){
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(p);
                    }
                    // Both sleeps run even with the flash disabled, so the sound keeps the same
                    // rhythm.
                    Thread.sleep(halfPeriod);
                    if(myFlashLocal){
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(p);
                    }
                    Thread.sleep(halfPeriod);
                }
            }catch(Exception ex){
                // Any exception, including an interrupt during sleep, ends the loop and the
                // thread; it is only logged.
                Log.e("My Log", "Exception in processing message.", ex);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses go to the handler built in onCreate; the superclass handling is not called.
        this.backPressCloseHandler.onBackPressed();
    }
}
