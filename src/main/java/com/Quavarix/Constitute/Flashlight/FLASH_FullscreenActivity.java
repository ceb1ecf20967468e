/*
 * Runs a full-screen flashlight that lights the camera LED, the screen in a chosen colour, or
 * both, either steadily or blinking at a seek-bar frequency. onCreate finds the views, reads saved
 * preferences and the current system brightness, and probes the LED through FlashlightController;
 * setupListeners then wires the click, seek-bar and spinner handlers, and the light may switch on
 * automatically. User actions funnel into switchOn, switchOff, stopFlashing and toggleFlashing,
 * which share the mode, isRunning, isFlashOn, frequency and flashingMode fields. Blinking is a
 * self-rescheduling loop: blink flips the light and scheduleBlink posts the next blink on the
 * shared handler, which stopFlashing and onDestroy clear. Screen modes raise the system brightness
 * when write access was granted and restore the saved values on stop, and a native banner ad loads
 * only when a network is present.
 */
package com.Quavarix.Constitute.Flashlight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.List;

import unnamed.ContextDrawables;
import unnamed.FlashlightController;

@SuppressLint({"WrongConstant", "NewApi"})
public class FLASH_FullscreenActivity extends Activity {


    public Toast toast;
    public SharedPreferences preferences;
    public Vibrator vibrator;
    public ImageButton switchFlashLightButton;
    public ImageView soundButton;
    public ImageView vibrateButton;
    public ImageView autoOnButton;

    public ImageButton rateButton;
    public ImageView screenModeButton;
    public ImageView ledModeButton;
    public ImageView screenLedModeButton;
    public ImageView flashingIconButton;
    public ImageView colorPickerButton;
    public ImageButton showOptionButton;
    public LinearLayout screenLayout;
    public LinearLayout modeLayout;
    public LinearLayout settingLayout;

    // Cached copies of the three boolean preferences; updateSoundIcon, updateVibrateIcon and
    // updateAutoOnIcon reload them from preferences, and each defaults to true on a fresh install.
    public Boolean soundStatus;
    public Boolean vibrateStatus;
    public Boolean autoOnStatus;
    // Launch count kept in preferences; showRateButton compares it against fixed values, and the
    // rate click sets it to 100.
    public int viewCounter;
    public Spinner colorSpinner;
    public SeekBar freqSeekBar;

    public FlashlightController flashController;
    // Current phase of the light (lit or dark), which blink flips on every call; it differs from
    // isRunning, which marks whether a steady or blinking session is active at all.
    public boolean isFlashOn;
    // Starts as hasFlash() and is then narrowed to whether initialize() succeeded; blink and
    // switchOn also clear it when turnOn fails, which forces screen-only mode for the rest of the
    // activity's life.
    public boolean flashSupported;
    public boolean flashSuccess = false;
    // Result of the latest turnOn call; it stays false when no turnOn call is made, so in modes 1
    // and 3 an unsupported LED makes switchOn and blink fall back to screen mode.
    public boolean flashOk = false;

    public MediaPlayer clickPlayer;
    public Activity activity;
    public static String packageName;
    // 0 means a steady light and 1 means blinking; the main switch button reads it to decide
    // between switchOn and blink.
    public int flashingMode = 0;
    public String[] colorNames=new String[6];

    public int screenColor;
    // Brightness mode and level read from system settings in onCreate. A zero savedBrightness,
    // which is what remains if that read throws, makes every brightness boost and restore skip its
    // work.
    public int savedBrightnessMode = 0;
    public int savedBrightness = 0;
    // Light source: 1 uses only the LED, 2 only the screen colour, 3 both. It starts at 1 and
    // onCreate forces 2 when no usable LED is found.
    public int mode = 1;
    // Current seek-bar progress; 0 means no blinking, and larger values shorten both blink phases
    // in scheduleBlink.
    public int frequency = 0;
    // Single handler shared by the blink loop and the delayed auto-on;
    // removeCallbacksAndMessages(null) on it cancels both kinds of pending work.
    public final Handler handler = new Handler();

    // Makes the flashing-mode toast appear at most once per activity instance.
    public boolean modeToastShown = false;
    // When true, onPause finishes the activity. Click handlers clear it before starting another
    // screen (the write-settings page or the store page) so that leaving for it does not close
    // this activity, and onResume sets it back.
    public boolean finishOnPause = true;
    public boolean isRunning = false;
    public boolean optionsVisible = false;
    // Stays false until the colour button is clicked, so spinner selection callbacks that arrive
    // before any click, such as the one a Spinner delivers after its adapter is set, do not
    // overwrite screenColor or stop the light.
    public boolean colorPicked = false;

    // Set once in onCreate and not rechecked afterwards, so a permission granted on the settings
    // page takes effect only when the activity is created again.
    public boolean canWriteSettings = false;

    public LinearLayout bannerLayout;
    public LinearLayout adLayout;
    public NativeBannerAd nativeAd;
    public NativeAdLayout adContainer;
    // Reports whether the active network is connected or connecting; getActiveNetworkInfo returns
    // null when no network is active, and that case yields false.
    public boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    // Builds a native banner ad for the placement id in the nativebanner_fb string and starts an
    // asynchronous load. Only onAdLoaded does real work, by handing the ad to showNativeAd;
    // failures are only logged, and bannerLayout keeps the visibility that onCreate gave it.
    public final void loadNativeAd(){


        nativeAd = new NativeBannerAd(this, getString(R.string.nativebanner_fb));
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.e("Nativebanner",  "Native ad finished downloading all assets.");
            }
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Nativebanner", "Native ad failed to load: " + adError.getErrorMessage());
            }
            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("Nativebanner", "Native ad is loaded and ready to be displayed!");
                showNativeAd(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("Nativebanner", "Native ad clicked!");

            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("Nativebanner", "Native ad impression logged!");
            }
        };


        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());

    }

    // Inflates the banner layout into native_banner_ad_container, fills it from the loaded ad and
    // registers it for clicks. unregisterView comes first so that views registered by an earlier
    // call are released before new ones are bound.
    public final void showNativeAd(NativeBannerAd nativeBannerAd) {
        nativeBannerAd.unregisterView();

        adContainer=findViewById(R.id.native_banner_ad_container);

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        adLayout=(LinearLayout) inflater.inflate(R.layout.flash_native_banner_ad_layout, adContainer, false);
        adContainer.addView(adLayout);


        RelativeLayout adChoicesContainer = adLayout.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(getApplicationContext(), nativeBannerAd, adContainer);
        // The ad-choices container is cleared before the options view is added at index 0, so
        // repeated calls leave a single options view in it.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        TextView nativeAdTitle = adLayout.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adLayout.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adLayout.findViewById(R.id.native_ad_sponsored_label);
        MediaView nativeAdIconView = adLayout.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adLayout.findViewById(R.id.native_ad_call_to_action);


        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the row when the ad has no call
        // to action.
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());

        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Only the title and the call-to-action button respond to clicks; the icon view is passed
        // separately as the ad's icon.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);


        nativeBannerAd.registerViewForInteraction(
                adLayout, nativeAdIconView, clickableViews);

    }


    // Finishes the activity when leaving if the light is off or only the screen is lit, turning
    // off and releasing the LED and nulling the controller on the way. A running session in mode 1
    // or 3 keeps the activity alive, so the LED stays lit in the background.
    @Override
    public void onPause(){
        super.onPause();
        if ((mode==2 || !isRunning)  && finishOnPause) {
            if (flashController != null) {
                flashController.turnOff();
                flashController.release();
                flashController = null;
            }
            finish();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        finishOnPause=true;
    }

    // Puts back the brightness mode and level read in onCreate, undoing the boost to 250 that
    // showScreenColor and the flashing paths apply.
    @Override
    public void onStop(){
        super.onStop();
        if(savedBrightness!=0 && canWriteSettings ) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, savedBrightnessMode);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
        }
    }

    public final void updateSoundIcon(){
        soundStatus=preferences.getBoolean("soundStatus",true);
        if(soundStatus) {
            soundButton.setImageResource(R.drawable.flash_sound_on2);
        } else {
            soundButton.setImageResource(R.drawable.flash_sound_off2);
        }
    }


    // Must run after flashSupported is settled in onCreate: with a usable LED the saved colour
    // (default white) is used, otherwise the screen light is always white.
    public final void loadScreenColor(){
        if(flashSupported) {
            screenColor= preferences.getInt("screenColor", Color.WHITE);
            colorPickerButton.setBackgroundColor(screenColor);
        } else {
            screenColor=Color.WHITE;
            colorPickerButton.setBackgroundColor(screenColor);
        }
    }

    public final void updateVibrateIcon() {
        vibrateStatus=preferences.getBoolean("vibrateStatus",true);
        if(vibrateStatus){
            vibrateButton.setImageResource(R.drawable.flash_vibrate_on);
        } else {
            vibrateButton.setImageResource(R.drawable.flash_vibrate_off);
        }
    }

    public final void updateAutoOnIcon() {
        autoOnStatus=preferences.getBoolean("autoOnStatus",true);
        if(autoOnStatus){
            autoOnButton.setImageResource(R.drawable.flash_auto_on);
        } else {
            autoOnButton.setImageResource(R.drawable.flash_auto_off);
        }
    }

    // The button appears only when the counter equals exactly 6 or 25; for example, on the sixth
    // launch incrementViewCounter moves 5 to 6 before this check. After a rate click the counter
    // is 100 and only grows, so neither value matches again.
    public final void showRateButton() {
        if((viewCounter== 6 || viewCounter== 25)) {
            rateButton.setVisibility(View.VISIBLE);
        }
    }


    // Reads, increments and stores the launch count with commit, which writes synchronously before
    // the next step of onCreate.
    public final void incrementViewCounter() {
        viewCounter=preferences.getInt("viewCounter",0);
        viewCounter++;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("viewCounter",viewCounter);
        editor.commit();
    }


    // Sets all three mode icons to their outline drawables, then swaps in the filled drawable for
    // the active mode only; a mode outside 1 to 3 leaves every icon outlined.
    public void refreshModeIcons() {
        screenModeButton.setImageDrawable(ContextDrawables.getDrawable(getApplicationContext(),R.drawable.flash_front));
        screenLedModeButton.setImageDrawable(ContextDrawables.getDrawable(getApplicationContext(),R.drawable.flash_backandfront));
        ledModeButton.setImageDrawable(ContextDrawables.getDrawable(getApplicationContext(),R.drawable.flash_back));

        switch (mode) {
            case 2:
                screenModeButton.setImageDrawable(ContextDrawables.getDrawable(getApplicationContext(),R.drawable.flash_fillfront));
                break;
            case 3:
                screenLedModeButton.setImageDrawable(ContextDrawables.getDrawable(getApplicationContext(),R.drawable.flash_fillbackandfront));
                break;
            case 1:
                ledModeButton.setImageDrawable(ContextDrawables.getDrawable(getApplicationContext(),R.drawable.flash_fillback));
                break;

        }

    }

    public void showBlackScreen() {
        screenLayout.setBackgroundColor(Color.BLACK);
        screenLayout.setBackgroundResource(R.drawable.flash_bg);
        showModeButtons();
    }


    // Lights the screen in screenColor, dims the main switch to 30% alpha, hides the mode controls
    // in modes 2 and 3, and, when write access and a saved brightness exist, switches to manual
    // brightness at level 250.
    public void showScreenColor() {
        screenLayout.setBackgroundColor(screenColor);
        switchFlashLightButton.setAlpha(0.3f);
        hideModeButtons();
        if(savedBrightness!=0 && canWriteSettings) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 250);
        }
    }

    // Ends any session, steady or blinking. Brightness is restored first, switchOff darkens
    // whichever source the mode uses, pending blink callbacks are cancelled so no further blink
    // can relight the light, and the UI and the isRunning and isFlashOn flags return to their idle
    // state.
    public void stopFlashing() {
        if(savedBrightness!=0 && canWriteSettings) {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, savedBrightnessMode);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
        }
        switchOff();
        handler.removeCallbacksAndMessages(null);
        switchFlashLightButton.setImageResource(R.drawable.flash_button_off);
        showModeButtons();
        screenLayout.setBackgroundColor(Color.BLACK);
        screenLayout.setBackgroundResource(R.drawable.flash_bg_off);
        isFlashOn=false;
        isRunning = false;
        switchFlashLightButton.setAlpha(1f);

    }

    // One step of the blink loop, run only while isRunning. It inverts the light for the current
    // mode, lit to dark or dark to lit, then always calls scheduleBlink to post the next step,
    // even after an exception, which is shown in a toast.
    public void blink() {
        if (isRunning) {
            try {
                if (isFlashOn) {
                    switch (mode) {
                        case 1:
                            if (flashSupported){
                                flashController.turnOff();
                            }
                            break;
                        case 2:
                            screenLayout.setBackgroundColor(Color.BLACK);

                            break;
                        case 3:
                            if (flashSupported){
                                flashController.turnOff();
                            }
                            screenLayout.setBackgroundColor(Color.BLACK);
                            break;

                        default:

                    }
                    isFlashOn = false;
                } else {

                    switch (mode) {
                        case 1:
                            if(!flashSupported){
                                screenLayout.setBackgroundColor(screenColor);
                            } else {
                                flashOk=flashController.turnOn();
                            }

                            break;
                        case 2:
                            screenLayout.setBackgroundColor(screenColor);
                            hideModeButtons();
                            break;
                        case 3:

                            if (flashSupported){
                                flashOk=flashController.turnOn();
                            }
                            screenLayout.setBackgroundColor(screenColor);
                            hideModeButtons();
                            break;
                        default:

                    }

                    isFlashOn = true;

                    // A failed turnOn in modes 1 or 3 moves the activity to screen-only mode
                    // permanently: mode becomes 2 and flashSupported false, so later steps paint
                    // only the screen.
                    if (!flashOk && mode != 2) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.only_screen_light), Toast.LENGTH_SHORT).show();
                        mode=2;
                        flashSupported=false;
                        refreshModeIcons();
                    }

                }
            } catch (Exception e) {
                toast = Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT);
                toast.show();
            }

            scheduleBlink();
        }
    }

    // Keeps at most one blink pending by clearing the handler before posting, and picks the delay
    // from the phase that blink just entered.
    public void scheduleBlink() {

        if (isRunning) {
            if (handler != null) {
                //eğer tüm mesajları iptal etmediğinizde mesaj yığını birikecektir.
                handler.removeCallbacksAndMessages(null);
            }

            // Higher frequency gives a shorter delay; the light stays off longer than on
            int delay = 0;
            // The divisor is (frequency + 1) / 2. At frequency 7 it is 4, so the lit phase lasts
            // 700 / 4 = 175 ms and the dark phase 2000 / 4 = 500 ms; at frequency 1 the divisor is
            // 1, giving 700 ms and 2000 ms. With frequency 0 the delay stays 0.
            if (isFlashOn && frequency != 0) {
                delay = (int) (700 / ((frequency + 1) / 2.0));
            } else if (frequency != 0) {
                delay = (int) (2000 / ((frequency + 1) / 2.0));
            }
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    blink();
                }
            }, delay);
        }

    }

    // The option toggle is always shown again, but the mode, settings and flashing controls return
    // only if the user had the options panel open.
    public void showModeButtons() {
        showOptionButton.setVisibility(View.VISIBLE);
        if (optionsVisible) {
            modeLayout.setVisibility(View.VISIBLE);
            settingLayout.setVisibility(View.VISIBLE);
            flashingIconButton.setVisibility(View.VISIBLE);
        }
    }


    // In mode 1 the screen is not the light, so the controls stay visible; in modes 2 and 3 the
    // option toggle and mode row are hidden so the screen shows only the colour.
    public void hideModeButtons() {
        if(mode==2 || mode==3) {
            showOptionButton.setVisibility(View.INVISIBLE);
            modeLayout.setVisibility(View.INVISIBLE);
        }
    }

    // Darkens the source of the current mode without touching isRunning or the handler;
    // stopFlashing wraps it with those steps. In mode 1 without an LED, the screen was the light,
    // so the black screen is shown instead.
    public final void switchOff() {
        switch (mode) {
            case 2:
                showBlackScreen();
                break;
            case 1:
                if(!flashSupported){
                    showBlackScreen();
                }else{
                    flashController.turnOff();
                }
                break;
            case 3:
                if (flashSupported) {
                    flashController.turnOff();
                }
                showBlackScreen();
                break;
            default:

        }
        isFlashOn = false;
    }

    // Starts a steady light for the current mode and marks the session running. If turnOn fails in
    // mode 1 or 3, the fallback switches to mode 2 and paints the screen, so the user still gets
    // light on that first press.
    public final void switchOn() {
        isRunning=true;
        switch (mode) {
            case 1:
                if(!flashSupported){
                    showScreenColor();
                } else {
                    flashOk=flashController.turnOn();
                    screenLayout.setBackgroundResource(R.drawable.flash_bg);
                }
                break;
            case 2:
                showScreenColor();
                break;
            case 3:
                if (flashSupported){
                    flashOk=flashController.turnOn();
                }
                showScreenColor();
                break;

            default:

        }
        if (!flashOk && mode != 2) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.only_screen_light), Toast.LENGTH_SHORT).show();
            mode=2;
            flashSupported=false;
            refreshModeIcons();
            showScreenColor();
        }
        isFlashOn = true;
        switchFlashLightButton.setImageResource(R.drawable.flash_button_on);
    }

    // Cancels pending blink and auto-on callbacks before releasing the LED, so none of them runs
    // against a released controller. flashController may already be null when onPause released it.
    @Override
    public void onDestroy() {
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if(flashSupported&&flashController!=null){
            flashController.turnOff();
            flashController.release();
        }
        if(clickPlayer!=null){
            clickPlayer.release();
        }
        super.onDestroy();
    }

    // Vibrates for 100 ms and plays a click according to the saved toggles; onOff 0 plays the off
    // click and any other value the on click. The previous MediaPlayer is released before a new
    // one is created, so only one player is held at a time.
    public void playFeedback(int onOff) {
        if(vibrateStatus) {
            vibrator.vibrate(100);
        }
        if(soundStatus){
            if(clickPlayer!=null){
                clickPlayer.release();
            }
            if (onOff == 0) {
                clickPlayer = MediaPlayer.create(getApplicationContext(), R.raw.click_off3);
            } else {
                clickPlayer = MediaPlayer.create(getApplicationContext(), R.raw.click_on3);
            }
            clickPlayer.start();
        }
    }

    // Starts or stops blinking according to frequency. A non-zero frequency sets flashingMode to
    // 1, marks the session running and calls blink, which lights the light and starts the loop; it
    // also applies the same brightness boost and switch dimming as showScreenColor in modes 2 and
    // 3. A zero frequency returns to steady mode and stops everything.
    public void toggleFlashing() {
        if(frequency!=0) {
            if(flashingMode!=1 && !modeToastShown) {
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.flashing_mode),Toast.LENGTH_SHORT).show();
                modeToastShown = true;
            }
            flashingMode = 1;
            flashingIconButton.setImageDrawable(ContextDrawables.getDrawable(getApplicationContext(), R.drawable.flash_flashing_icon_fill));
            isRunning=true;
            blink();
            switchFlashLightButton.setImageResource(R.drawable.flash_button_on);
            if(mode==1) screenLayout.setBackgroundResource(R.drawable.flash_bg);
            hideModeButtons();
            if((mode==2||mode==3)&&savedBrightness!=0 && canWriteSettings) {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 250);
                switchFlashLightButton.setAlpha(0.3f);
            }
            playFeedback(1);
        } else {
            flashingMode = 0;
            flashingIconButton.setImageDrawable(ContextDrawables.getDrawable(getApplicationContext(), R.drawable.flash_flashing_icon));
            stopFlashing();
            playFeedback(0);
        }
    }

    // Spinner adapter that draws each of the six rows with its colour name and a matching swatch.
    // colorValues must stay in the same order as colorNames and as the position switch in the
    // spinner listener.
    public class ColorSpinnerAdapter extends ArrayAdapter<String> {
        public int[] colorValues={Color.WHITE,Color.RED,Color.GREEN,Color.BLUE,Color.YELLOW,Color.MAGENTA};

        public ColorSpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return(getRowView(position, convertView, parent));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return(getRowView(position, convertView, parent));
        }

        /**
         * Both the closed spinner and its drop-down use this method; it inflates a new row on
         * every call rather than reusing convertView, and position must be 0 to 5.
         */
        public View getRowView(int position, View convertView, ViewGroup parent) {
            View row=getLayoutInflater().inflate(R.layout.flash_spinner_row, parent, false);

            ((TextView )row.findViewById(R.id.colorName)).setText(colorNames[position]);
            ((ImageView )row.findViewById(R.id.colorImage)).setBackgroundColor(colorValues[position]);

            return row;
        }
    }

    // Registers every click, seek-bar and spinner handler; it runs in onCreate before the LED
    // controller exists, which works because flashController is read only when a handler fires.
    public void setupListeners(){

        colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // A chosen colour stops any session, updates the swatch and is persisted; choosing
                // it while in LED-only mode also moves to screen mode, since only the screen can
                // show a colour. Positions outside 0 to 5 return without any change.
                if(colorPicked) {
                    switch (position) {
                        case 0:
                            screenColor=Color.WHITE;
                            break;
                        case 1:
                            screenColor=Color.RED;
                            break;
                        case 2:
                            screenColor=Color.GREEN;
                            break;
                        case 3:
                            screenColor=Color.BLUE;
                            break;
                        case 4:
                            screenColor=Color.YELLOW;
                            break;
                        case 5:
                            screenColor=Color.MAGENTA;
                            break;
                        default:
                            return;

                    }
                    stopFlashing();
                    colorPickerButton.setBackgroundColor(screenColor);
                    if (mode==1) {
                        mode=2;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.screen_flashlight), Toast.LENGTH_SHORT).show();
                        refreshModeIcons();
                        screenModeButton.setVisibility(View.VISIBLE);
                        screenLedModeButton.setVisibility(View.VISIBLE);
                    }
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("screenColor", screenColor);
                    editor.commit();
                }

            }
            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });

        colorPickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorPicked=true;
                // Preselects the spinner row for the current colour before opening the drop-down;
                // a colour that is none of the six returns without opening it.
                switch (screenColor) {
                    case Color.WHITE:
                        colorSpinner.setSelection(0);
                        break;
                    case Color.RED:
                        colorSpinner.setSelection(1);
                        break;
                    case Color.GREEN:
                        colorSpinner.setSelection(2);
                        break;
                    case Color.BLUE:
                        colorSpinner.setSelection(3);
                        break;
                    case Color.YELLOW:
                        colorSpinner.setSelection(4);
                        break;
                    case Color.MAGENTA:
                        colorSpinner.setSelection(5);
                        break;
                    default:
                        return;

                }
                colorSpinner.performClick();
            }
        });

        freqSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Called for user drags and for setProgress calls from the other handlers alike.
                // Moving to 0 greys the bar and stops the light at once, while non-zero values
                // take effect only through toggleFlashing.
                frequency=i;
                if(i>0) {
                    freqSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.seekbar), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    freqSeekBar.setAlpha(1f);
                } else {
                    freqSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.black), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    freqSeekBar.setAlpha(0.1f);
                    stopFlashing();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


                // Releasing the thumb restarts the session with the new frequency: stopFlashing
                // clears the old loop, then toggleFlashing starts blinking, or stays off when the
                // bar ends at 0.
                stopFlashing();
                toggleFlashing();

            }
        });

        flashingIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setProgress fires onProgressChanged before toggleFlashing runs. For example,
                // from 0 it sets frequency to 7 and toggleFlashing starts blinking; from any
                // non-zero value it sets 0, which stops the light, and toggleFlashing takes its
                // stop branch.
                if(frequency==0){
                    freqSeekBar.setProgress(7);
                } else {
                    freqSeekBar.setProgress(0);
                }
                toggleFlashing();
            }
        });


        showOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the panel also ends blinking by resetting the bar to 0 and calling
                // toggleFlashing; only modeLayout is hidden, and the toggle fades to half alpha to
                // mark the closed state.
                if (optionsVisible) {
                    if (frequency > 0) {
                        freqSeekBar.setProgress(0);
                        toggleFlashing();
                    }
                    showOptionButton.setAlpha(0.5f);
                    modeLayout.setVisibility(View.INVISIBLE);
                } else {
                    showOptionButton.setAlpha(1f);
                    modeLayout.setVisibility(View.VISIBLE);
                    flashingIconButton.setVisibility(View.VISIBLE);
                    settingLayout.setVisibility(View.VISIBLE);
                }
                optionsVisible = !optionsVisible;
            }
        });




        screenModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and later, when there is no LED and no write-settings permission,
                // opens the system page to grant it, clearing finishOnPause so onPause does not
                // finish the activity while that page is in front.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(activity) && !flashSupported ) {
                        finishOnPause = false;
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getApplication().getPackageName()));
                        startActivity(intent);
                    }
                }
                stopFlashing();
                // Without an LED the activity is already fixed in mode 2, so the click only
                // repeats the screen-only toast.
                if (!flashSupported && mode==2) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.only_screen_light), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mode!=2) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.screen_flashlight), Toast.LENGTH_SHORT).show();
                }
                mode=2;
                refreshModeIcons();
            }
        });

        screenLedModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 3 needs the LED; without one, the mode is left as it is and the screen-only
                // toast is shown.
                if (flashSupported) {
                    stopFlashing();
                    if (mode!=3) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.screen_led_flashlight), Toast.LENGTH_SHORT).show();
                    }
                    mode=3;
                    refreshModeIcons();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.only_screen_light), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ledModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes sure the other two mode buttons are visible before switching, whichever
                // branch runs below.
                screenModeButton.setVisibility(View.VISIBLE);
                screenLedModeButton.setVisibility(View.VISIBLE);

                if (flashSupported) {
                    stopFlashing();
                    if (mode != 1) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.led_flashlight), Toast.LENGTH_SHORT).show();
                    }
                    mode=1;
                    refreshModeIcons();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.only_screen_light), Toast.LENGTH_SHORT).show();
                }
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the counter to 100 keeps showRateButton from ever matching 6 or 25
                // again, and clearing finishOnPause stops onPause from finishing the activity when
                // the store page opens; packageName was stored in onCreate.
                viewCounter= 100;
                finishOnPause = false;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("viewCounter",viewCounter);
                editor.commit();
                rateButton.setVisibility(View.INVISIBLE);
                Intent goMarket = new Intent(Intent.ACTION_VIEW);
                goMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                startActivity(goMarket);
            }
        });

        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips and persists the toggle, then redraws the icon from the value just
                // committed; a short buzz confirms the tap when vibration is enabled.
                if(soundStatus) {
                    soundStatus = false;
                } else {
                    soundStatus = true;
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("soundStatus",soundStatus);
                editor.commit();
                updateSoundIcon();
                if(vibrateStatus) vibrator.vibrate(100);
            }
        });

        autoOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only turning auto-launch off shows a toast; turning it back on is silent.
                if(autoOnStatus) {
                    autoOnStatus = false;
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.automatic_launch_turned_off),Toast.LENGTH_SHORT).show();
                } else {
                    autoOnStatus = true;
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("autoOnStatus",autoOnStatus);
                editor.commit();
                updateAutoOnIcon();
                if(vibrateStatus) vibrator.vibrate(100);
            }
        });

        vibrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(vibrateStatus) {
                    vibrateStatus = false;
                } else {
                    vibrateStatus = true;
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("vibrateStatus",vibrateStatus);
                editor.commit();
                updateVibrateIcon();
                // Reads the newly set value, so only switching vibration on produces the
                // confirmation buzz.
                if(vibrateStatus) vibrator.vibrate(100);
            }
        });

        switchFlashLightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A press while a session is active stops it, whether steady or blinking.
                    // Otherwise the press resumes the mode chosen earlier: flashingMode 1 restarts
                    // the blink loop with the current frequency, and flashingMode 0 lights
                    // steadily through switchOn. Any exception is shown in a toast.
                    if (isRunning) {
                        stopFlashing();
                        isRunning = false;
                        playFeedback(0);
                    } else {
                        isRunning = true;
                        if(flashingMode==1) {
                            blink();
                            if(mode==1)screenLayout.setBackgroundResource(R.drawable.flash_bg);
                            if((mode==2||mode==3)&&savedBrightness!=0 && canWriteSettings) {
                                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 250);
                                switchFlashLightButton.setAlpha(0.3f);
                            }
                        }
                        
                        if(flashingMode==0) {
                            switchOn();
                        }
                        
                        switchFlashLightButton.setImageResource(R.drawable.flash_button_on);
                        playFeedback(1);
                    }
                } catch (Exception e) {
                    toast = Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.flash_activity_fullscreen);


        // The banner area is shown only when a network is present at start; the ad itself fills in
        // later, once loadNativeAd's callback fires.
        bannerLayout =findViewById(R.id.baannnerbottom);
        if (isNetworkConnected()) {
            loadNativeAd();
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.INVISIBLE);
        }


        activity=this;
        packageName=getApplicationContext().getPackageName();
        //Permission Check
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            canWriteSettings=true;
        } else if(!Settings.System.canWrite(this)) {
            canWriteSettings=false;
        } else {
            canWriteSettings=true;
        }

        // Preferences are opened before the icon updates and incrementViewCounter, which read from
        // them, and the colour names are filled before the spinner adapter is built from them.
        preferences = getPreferences(MODE_PRIVATE);
        colorNames[0]=getResources().getString(R.string.white);
        colorNames[1]=getResources().getString(R.string.red);
        colorNames[2]=getResources().getString(R.string.green);
        colorNames[3]=getResources().getString(R.string.blue);
        colorNames[4]=getResources().getString(R.string.yellow);
        colorNames[5]=getResources().getString(R.string.pink);

        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        switchFlashLightButton = findViewById(R.id.switchFlashLightButton);
        soundButton = findViewById(R.id.soundButton);
        vibrateButton = findViewById(R.id.vibrateButton);
        autoOnButton = findViewById(R.id.autoOnButton);
        rateButton = findViewById(R.id.rateButton);
        screenModeButton = findViewById(R.id.screenModeButton);
        ledModeButton = findViewById(R.id.ledModeButton);
        screenLedModeButton = findViewById(R.id.screenLedModeButton);
        flashingIconButton = findViewById(R.id.flashingIconButton);
        colorPickerButton = findViewById(R.id.colorPickerButton);
        showOptionButton = findViewById(R.id.showOptionButton);
        screenLayout = findViewById(R.id.screen);
        freqSeekBar = findViewById(R.id.freqSeekBar);
        modeLayout = findViewById(R.id.modeLayout);
        settingLayout = findViewById(R.id.settingLayout);
        colorSpinner = findViewById(R.id.colorSpinner);
        colorSpinner.setAdapter(new ColorSpinnerAdapter(this,R.layout.flash_spinner_row,colorNames));
        try {
            // If either read throws, savedBrightness keeps its value of 0, which turns off every
            // later brightness change and restore.
            savedBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            savedBrightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch(Exception ignored) {
        }

        updateSoundIcon();
        updateVibrateIcon();
        updateAutoOnIcon();

        incrementViewCounter();
        setupListeners();
        // A usable LED needs both hasFlash and a successful initialize; without one, the activity
        // is locked into screen mode and the LED-based mode buttons are removed from the layout.
        flashController= new FlashlightController(activity);
        flashSupported=flashController.hasFlash();
        if(flashSupported) {
            flashSuccess=flashController.initialize();
            if(!flashSuccess) {
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.only_screen_light),Toast.LENGTH_SHORT).show();
            }
            flashSupported=flashSuccess;
        }
        if(!flashSupported) {
            mode=2;
        }
        if(!flashSupported) {
            ledModeButton.setVisibility(View.GONE);
            screenLedModeButton.setVisibility(View.GONE);
        }

        // The automatic switchOn is posted with a 100 ms delay so it runs after onCreate returns,
        // by which time loadScreenColor has set screenColor; the click feedback plays immediately.
        if(autoOnStatus){
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    switchOn();
                }
            }, 100);
            playFeedback(1);
        }

        loadScreenColor();
        refreshModeIcons();
        showRateButton();
        showOptionButton.setVisibility(View.VISIBLE);
        // Fades the option toggle in over one second, then down to half opacity over 500 ms, and
        // keeps it at 0.5 alpha afterwards.
        final Animation in = new AlphaAnimation(0.0f,1.0f);
        final Animation out = new AlphaAnimation(1.0f,0.5f);
        in.setDuration(1000);
        in.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                out.setDuration(500);
                showOptionButton.startAnimation(out);
                out.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showOptionButton.setAlpha(0.5f);
                    }
                });
                showOptionButton.startAnimation(out);
            }
        });

        // The fade is skipped when auto-on will light the screen in screen-only mode, because
        // switchOn then hides the option toggle.
        if(!autoOnStatus || flashSupported) showOptionButton.startAnimation(in);

    }
}
