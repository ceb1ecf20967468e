/*
 * Robolectric tests that launch the app's launcher activity and check its flashlight behaviour
 * through shadows: the fake CameraManager's torch mode, toasts, drawable resource ids, system
 * settings, preferences and started intents. Each test first registers a flash camera with
 * addFlash, or leaves the device without one, then calls start and acts on the activity's views.
 * The main looper is advanced by hand with idle, so timed work such as strobe phases runs only
 * when a test steps the clock. restart tears the current activity down and launches a new one,
 * which shows what the activity keeps between launches.
 */
package com.Quavarix.Constitute.Flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FLASH_FullscreenActivityTest {

    /**
     * Id under which addFlash registers the fake camera and torch reads its mode; removing it
     * makes the torch unreachable.
     */
    private static final String CAMERA = "0";
    private Application app;
    private CameraManager cameraManager;
    /**
     * Holds the current activity's lifecycle so restart and the pause or stop steps in tests act
     * on the same instance.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cameraManager = app.getSystemService(CameraManager.class);
        // Every media source reports 50 ms of playback with no preparation delay, so the click
        // sound can complete within the 100 ms idle in start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(50, 0));
    }

    private void addFlash(boolean available) {
        // The flash feature is declared even when available is false, so that case models a device
        // whose only camera reports no flash.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, available);
        shadowOf(cameraManager).addCamera(CAMERA, characteristics);
    }

    private boolean torch() {
        return shadowOf(cameraManager).getTorchMode(CAMERA);
    }

    private void idle(long millis) {
        // idleFor moves the looper clock forward and runs every task due within that span, so
        // successive idles add up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The torch stays as it is for the given time, then turns over. */
    private void assertPhase(boolean lit, long millis) {
        // With lit false and millis 500 it idles 499 ms and expects the torch off, then one more
        // ms and expects it on; the clock is not reset, so chained calls check consecutive phases.
        idle(millis - 1);
        assertEquals(lit, torch());
        idle(1);
        assertEquals(!lit, torch());
    }

    private static int icon(ImageView view) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, which lets icon
        // checks compare against R.drawable constants.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static int screen(FLASH_FullscreenActivity activity) {
        // Assumes the background is a plain ColorDrawable; any other drawable makes the cast
        // throw.
        return ((ColorDrawable) activity.screenLayout.getBackground()).getColor();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast().toString();
    }

    private int brightness() {
        // The -1 default tells an unset brightness apart from any stored value.
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
    }

    /** Starts the manifest's launcher activity, past the auto-on delay. */
    @SuppressWarnings("unchecked")
    private FLASH_FullscreenActivity start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is read from the manifest's launch intent, so the test starts whatever
        // activity the app really launches; the cast in the return fails if that is not
        // FLASH_FullscreenActivity.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(launcher, launch).setup();
        // The same 100 ms also lets the 50 ms click sound finish.
        idle(100);
        return (FLASH_FullscreenActivity) controller.get();
    }

    private FLASH_FullscreenActivity restart() throws Exception {
        // Running the full teardown first means the new instance sees only what the old one
        // stored.
        controller.pause().stop().destroy();
        return start();
    }

    @Test
    public void startCountsTheOpenAndTurnsTheLightOn() throws Exception {
        addFlash(true);
        FLASH_FullscreenActivity activity = start();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // A fresh install stores 1 after the first launch, so each start adds one to viewCounter.
        assertEquals(1, activity.getPreferences(Activity.MODE_PRIVATE).getInt("viewCounter", 0));
        assertEquals(View.VISIBLE, activity.showOptionButton.getVisibility());
        assertEquals(R.drawable.flash_sound_on2, icon(activity.soundButton));
        assertTrue(torch());
        assertEquals(R.drawable.flash_button_on, icon(activity.switchFlashLightButton));
        // An auto-on start with vibration enabled gives one 100 ms pulse.
        assertEquals(100, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(activity.clickPlayer).getState());
    }

    @Test
    public void powerButtonTurnsTheLedOnAndOffAndFallsBackToTheScreen() throws Exception {
        addFlash(true);
        FLASH_FullscreenActivity activity = start();
        activity.switchFlashLightButton.performClick();
        assertFalse(torch());
        assertEquals(R.drawable.flash_button_off, icon(activity.switchFlashLightButton));
        activity.switchFlashLightButton.performClick();
        assertTrue(torch());
        assertEquals(R.drawable.flash_button_on, icon(activity.switchFlashLightButton));

        // a torch that can no longer be lit hands over to the screen light
        activity.switchFlashLightButton.performClick();
        shadowOf(cameraManager).removeCamera(CAMERA);
        activity.switchFlashLightButton.performClick();
        assertEquals(app.getString(R.string.only_screen_light), toast());
        // Mode 2 is the screen-only light, shown here with a white background.
        assertEquals(2, activity.mode);
        assertEquals(Color.WHITE, screen(activity));
    }

    @Test
    public void modesSwitchWithToastAndFilledIcon() throws Exception {
        addFlash(true);
        FLASH_FullscreenActivity activity = start();
        // Choosing the screen mode turns off the torch that auto-on lit.
        activity.screenModeButton.performClick();
        assertFalse(torch());
        assertEquals(app.getString(R.string.screen_flashlight), toast());
        assertEquals(R.drawable.flash_fillfront, icon(activity.screenModeButton));
        activity.screenLedModeButton.performClick();
        assertEquals(app.getString(R.string.screen_led_flashlight), toast());
        assertEquals(R.drawable.flash_fillbackandfront, icon(activity.screenLedModeButton));
        // Only the active mode's icon is filled; the screen icon goes back to its outline when the
        // combined mode is picked.
        assertEquals(R.drawable.flash_front, icon(activity.screenModeButton));
        activity.switchFlashLightButton.performClick();
        assertTrue(torch());
        // In the combined mode one press of the power button lights both the torch and the white
        // screen.
        assertEquals(Color.WHITE, screen(activity));
        activity.ledModeButton.performClick();
        assertFalse(torch());
        assertEquals(app.getString(R.string.led_flashlight), toast());
        assertEquals(R.drawable.flash_fillback, icon(activity.ledModeButton));
        // Mode 1 is the torch-only light.
        assertEquals(1, activity.mode);
    }

    @Test
    public void deviceWithoutUsableFlashIsHeldToScreenMode() throws Exception {
        addFlash(false);
        FLASH_FullscreenActivity activity = start();
        assertEquals(app.getString(R.string.only_screen_light), toast());
        assertEquals(2, activity.mode);
        assertEquals(View.GONE, activity.ledModeButton.getVisibility());
        assertEquals(View.GONE, activity.screenLedModeButton.getVisibility());
        assertEquals(Color.WHITE, screen(activity));
        // Clearing the startup toast makes the next check prove that the click itself shows the
        // message again.
        ShadowToast.reset();
        // The button is hidden, but a direct click must still leave the mode at 2.
        activity.ledModeButton.performClick();
        assertEquals(app.getString(R.string.only_screen_light), toast());
        assertEquals(2, activity.mode);
    }

    @Test
    public void pickedColourLightsTheScreenAndIsKept() throws Exception {
        addFlash(true);
        FLASH_FullscreenActivity activity = start();
        activity.colorPickerButton.performClick();
        assertEquals(6, activity.colorSpinner.getCount());
        // Index 1 is red, as checked below; idling lets the selection handling run before the
        // asserts.
        activity.colorSpinner.setSelection(1);
        idle(10);
        assertFalse(torch());
        // Picking a colour switches to the screen mode and turns the torch off.
        assertEquals(2, activity.mode);
        assertEquals(app.getString(R.string.screen_flashlight), toast());
        activity.switchFlashLightButton.performClick();
        assertEquals(Color.RED, screen(activity));

        activity = restart();
        // The colour survives a full restart and also tints the picker button.
        assertEquals(Color.RED, activity.screenColor);
        assertEquals(Color.RED, ((ColorDrawable) activity.colorPickerButton.getBackground()).getColor());
    }

    @Test
    public void strobeBlinksForItsFrequencyAndProgressZeroStopsIt() throws Exception {
        addFlash(true);
        FLASH_FullscreenActivity activity = start();
        activity.flashingIconButton.performClick();
        // The strobe button sets the slider to 7 when it had been at 0.
        assertEquals(7, activity.freqSeekBar.getProgress());
        assertEquals(app.getString(R.string.flashing_mode), toast());
        // the light that was on goes off for 2000/((7+1)/2) = 500 ms, then on for 700/4 = 175 ms
        assertFalse(torch());
        // Phases are measured from the click, because the clock has not moved since start
        // returned.
        assertPhase(false, 500);
        assertPhase(true, 175);

        // A second click sets the slider back to 0 and stops the strobe; 3000 ms spans more than
        // four of the 675 ms cycles, so no blink may still be pending.
        activity.flashingIconButton.performClick();
        assertEquals(0, activity.freqSeekBar.getProgress());
        assertFalse(torch());
        idle(3000);
        assertFalse(torch());
    }

    @Test
    public void draggedFrequencyKeepsTheHalfInTheStrobeTimes() throws Exception {
        addFlash(true);
        FLASH_FullscreenActivity activity = start();
        activity.freqSeekBar.setProgress(2);
        // setProgress alone does not count as a finished drag, so the listener's stop-tracking
        // callback is called directly.
        shadowOf(activity.freqSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.freqSeekBar);
        // (2+1)/2 = 1.5: on for 466 ms, off for 1333 ms
        assertTrue(torch());
        // Times are cut down, not rounded: 700 / 1.5 = 466.67 gives 466 and 2000 / 1.5 = 1333.33
        // gives 1333; here the strobe starts with the lit phase.
        assertPhase(true, 466);
        assertPhase(false, 1333);
    }

    @Test
    public void optionButtonShowsAndHidesThePanelsAndStopsTheStrobe() throws Exception {
        addFlash(true);
        FLASH_FullscreenActivity activity = start();
        // The settings panel is hidden until the option button is pressed.
        assertFalse(activity.settingLayout.isShown());
        activity.showOptionButton.performClick();
        assertTrue(activity.modeLayout.isShown());
        assertTrue(activity.settingLayout.isShown());
        activity.flashingIconButton.performClick();
        // Hiding the panels also ends a running strobe, so frequency returns to 0.
        activity.showOptionButton.performClick();
        assertFalse(activity.modeLayout.isShown());
        assertFalse(activity.settingLayout.isShown());
        assertEquals(0, activity.frequency);
        idle(3000);
        assertFalse(torch());
    }

    @Test
    public void settingsAreKeptForTheNextStart() throws Exception {
        // No flash camera is registered here, so the screen light is the one in use.
        FLASH_FullscreenActivity activity = start();
        activity.soundButton.performClick();
        activity.vibrateButton.performClick();
        activity.autoOnButton.performClick();
        // Turning auto-on off is confirmed by a toast; the sound and vibration toggles are checked
        // by their icons only.
        assertEquals(app.getString(R.string.automatic_launch_turned_off), toast());
        assertEquals(R.drawable.flash_sound_off2, icon(activity.soundButton));
        assertEquals(R.drawable.flash_vibrate_off, icon(activity.vibrateButton));
        assertEquals(R.drawable.flash_auto_off, icon(activity.autoOnButton));

        activity = restart();
        assertFalse(activity.soundStatus);
        assertFalse(activity.vibrateStatus);
        assertFalse(activity.autoOnStatus);
        assertEquals(R.drawable.flash_auto_off, icon(activity.autoOnButton));
        // With auto-on stored as off, the new instance starts with the light off and the power
        // icon showing off.
        assertFalse(activity.isRunning);
        assertEquals(R.drawable.flash_button_off, icon(activity.switchFlashLightButton));
    }

    @Test
    public void rateButtonOnTheSixthStartOpensTheStoreOnce() throws Exception {
        // This is the same file getPreferences uses, since that file is named after the activity's
        // local class name; 4 becomes 5 on the first start and 6 on the restart.
        app.getSharedPreferences("FLASH_FullscreenActivity", Activity.MODE_PRIVATE).edit().putInt("viewCounter", 4).commit();
        FLASH_FullscreenActivity activity = start();
        // The rate button stays hidden on the fifth start and appears on the sixth.
        assertEquals(View.INVISIBLE, activity.rateButton.getVisibility());
        activity = restart();
        assertEquals(View.VISIBLE, activity.rateButton.getVisibility());
        activity.rateButton.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.Quavarix.Constitute.Flashlight", store.getDataString());
        assertEquals(View.INVISIBLE, activity.rateButton.getVisibility());
        // Clicking stores 100 in the counter, which keeps the button hidden afterwards.
        assertEquals(100, activity.preferences.getInt("viewCounter", 0));
    }

    @Test
    public void screenLightSetsFullBrightnessAndGivesTheSavedOneBack() throws Exception {
        // 100 is the user's brightness that the activity must save and later give back.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        FLASH_FullscreenActivity activity = start();
        // With no flash the screen light runs at 250 in manual brightness mode.
        assertEquals(250, brightness());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        activity.switchFlashLightButton.performClick();
        assertEquals(100, brightness());
        activity.switchFlashLightButton.performClick();
        assertEquals(250, brightness());
        // Pausing gives back the saved brightness even while the light is on.
        controller.pause().stop();
        assertEquals(100, brightness());
    }

    @Test
    public void screenModeWithoutFlashAsksToWriteSettings() throws Exception {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        // Refusing the write-settings app op stops the activity from changing brightness.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        FLASH_FullscreenActivity activity = start();
        assertTrue(activity.isRunning);
        // The light still runs, but brightness stays at the user's 100.
        assertEquals(100, brightness());
        activity.screenModeButton.performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.getAction());
        // The request names this app's package so the settings screen opens on its entry.
        assertEquals("package:com.Quavarix.Constitute.Flashlight", request.getDataString());
        controller.pause();
        // Pausing to show the settings screen must not close the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pauseClosesTheAppUnlessAnLedLightRuns() throws Exception {
        addFlash(true);
        FLASH_FullscreenActivity activity = start();
        // Pausing with the torch lit keeps the activity and the torch running.
        controller.pause();
        assertFalse(activity.isFinishing());
        assertTrue(torch());
        controller.resume();
        activity.switchFlashLightButton.performClick();
        // Once the light is off, pausing finishes the activity and leaves the torch off.
        controller.pause();
        assertTrue(activity.isFinishing());
        assertFalse(torch());
    }

    @Test
    public void bannerShowsTheAdOnlineAndHidesOffline() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // A null active network means offline, so the banner stays hidden.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FLASH_FullscreenActivity activity = start();
        assertEquals(View.INVISIBLE, activity.bannerLayout.getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The network is read at launch, so a restart is needed before the banner can show.
        activity = restart();
        assertEquals(View.VISIBLE, activity.bannerLayout.getVisibility());
        assertEquals(activity.adLayout, activity.adContainer.getChildAt(0));
        // The banner's ad view must be inflated into the container with its call-to-action view.
        assertTrue(activity.adLayout.findViewById(R.id.native_ad_call_to_action) != null);
    }
}
