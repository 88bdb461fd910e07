/*
 * Runs a full-screen lamp: a ViewPager of colored pages whose window brightness changes with
 * vertical swipes, plus a bottom navigation bar and a brightness panel that AsyncTasks show and
 * then hide again after five seconds. A timer dialog starts MyTimerService, and while the dialog
 * is open a CountdownThread shows the remaining time. Profiles from ProfileRepository set the page
 * color, hide the pager, dim the other tabs and start the timer and music services. Local
 * broadcasts are registered in onResume and unregistered in onPause. One carries the timer's end,
 * which stops music and closes the task; the others carry purchase states that show or hide the
 * banner ad. Page and brightness persist through PrefsStore: onStop saves them and onCreate reads
 * them back.
 */
package com.melrovo.light.TableLamp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.melrovo.light.TableLamp.colorpicker.ColorPicker;
import com.melrovo.light.TableLamp.colorpicker.ColorPickerDialogListener;
import com.melrovo.light.TableLamp.more.MoreActivity;
import com.melrovo.light.TableLamp.music.MusicActivity;
import com.melrovo.light.TableLamp.music.MyMusicService;
import com.melrovo.light.TableLamp.profile.ProfileActivity;
import com.melrovo.light.TableLamp.service.MyTimerService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ixvonex.IxvoNexManager;
import app.constants.DownloadCodes;
import gesture.GestureListener;
import icons.ProfileIcons;
import locale.LocaleHelper;
import music.MusicItem;
import music.MusicItemFactory;
import music.PlaybackState;
import pager.ColorPagerAdapter;
import pager.PagerTransformer;
import app.prefs.PrefsStore;
import model.Profile;
import data.ProfileRepository;

/**
 * Implements ColorPickerDialogListener so the color picker opened from the Color tab reports its
 * result to onColorSelected and its closing to onDialogDismissed.
 */
public class MainActivity extends AppCompatActivity implements ColorPickerDialogListener  {
    LinearLayout rootLayout;
    LinearLayout bottomNavigation;
    LinearLayout brightnessLayout;
    LinearLayout timerTab;
    LinearLayout profileTab;
    LinearLayout colorTab;
    LinearLayout relaxTab;
    LinearLayout moreTab;
    RelativeLayout mainLayout;
    Window mainWindow;
    ColorPagerAdapter colorPagerAdapter;
    Animation slideDownAnimation;
    Animation slideUpAnimation;
    Animation hideAnimation;
    Animation showAnimation;
    Animation brightnessHideAnimation;
    Animation brightnessShowAnimation;
    /**
     * Boxed flag for the two-press exit. onBackPressed sets it on the first press, ExitTimerThread
     * clears it three seconds later, and a second press while it is true closes the task.
     */
    Boolean exitPending;
    PrefsStore prefsStore;
    LocalBroadcastManager localBroadcastManager;
    private TimerReceiver timerReceiver;
    /**
     * At most one brightness task is tracked. Each new show cancels a running one, so only the
     * newest task's five-second hide applies.
     */
    private BrightnessPanelTask brightnessPanelTask;
    BottomNavTask bottomNavTask;
    /**
     * Timer hours and minutes last confirmed in the dialog; -1 means an infinite timer or none.
     * The Profile tab passes them to ProfileActivity as TIMER_HOUR and TIMER_MINUTE.
     */
    int timerHour = -1;
    int timerMinute = -1;
    /**
     * False during the 4.5 seconds after the brightness panel is shown. Swipes in that window only
     * update the percentage text and do not restart the panel's hide timer.
     */
    boolean brightnessPanelReady;
    boolean pendingRestart;
    /**
     * Passed to each BottomNavTask, which skips the show animation when it is true.
     */
    private boolean recreated;
    /**
     * Window brightness in the range 0.01 to 1.0 as changed by swipes; onStop saves it through
     * PrefsStore.
     */
    float currentBrightness;
    ViewPager viewPager;
    /**
     * True while the timer dialog, the color picker or the More screen is open. onResume skips
     * startPanels while it is set, so the panels do not pop up over an overlay.
     */
    boolean overlayOpen;
    /**
     * Guards the cleanup in onPause, onStop and onDestroy, which runs only while this is false.
     */
    private boolean keepServices;
    WindowManager.LayoutParams layoutParams;
    private boolean countdownRunning;
    /**
     * Remaining time shown in the timer dialog. CountdownThread decrements these on its own thread
     * and UpdateCountdownRunnable reads them on the main thread.
     */
    private int countdownHours;
    private int countdownMinutes;
    private int countdownSeconds;
    public AdView adView;
    BroadcastReceiver cachedReceiver , notCachedReceiver , internetReceiver;
    IxvoNexManager ixvoNexManager ;
    /**
     * Purchase states fed by the launch intent, activity results and the three purchase receivers.
     * They decide whether the banner is shown and are forwarded as extras to the Profile, Music,
     * More and Premium screens.
     */
    public boolean removeAdsPurchased = false , fullAppPurchased = false , removeAdsInternetPurchased = false , fullAppInternetPurchased = false;
    private ExitTimerThread exitTimerThread;
    FinishAffinityThread finishThread = null;
    /**
     * Chooses how setupTimerDialog restores the dialog. When true it restores the radio state;
     * when false it restores typed values. onCreate starts it as true, and a confirmed preset sets
     * it true again.
     */
    private boolean infiniteSelectedFlag;
    /**
     * Position in radioButtons of the last tapped option: 0 infinite, 1 one hour, 2 thirty
     * minutes, 3 two hours, and -1 after typed values. OK copies it to savedOptionIndex.
     */
    private int lastOptionIndex;
    /**
     * Lets the default profile start only once per activity, even if the observed profile list
     * emits again.
     */
    private boolean pendingProfileStart = true;
    /**
     * Keeps the restore-purchase dialog in InternetReceiver to one showing per activity instance.
     */
    private boolean internetDialogShown = false;
    private LinearLayout profileHeadlineHolder;
    private ImageView profileTitleIcon;
    private TextView profileTitle, profileText;
    private ImageView profileIcon;
    private CountdownThread countdownThread;
    private TextView remainingHour , remainingMinute , remainingSecond;
    /**
     * Set when this activity starts MyTimerService and cleared when the timer broadcast arrives or
     * the infinite option stops the service.
     */
    boolean timerServiceRunning;
    private TextView hourColon , minuteColon;
    AlertDialog timerDialog;
    LinearLayout timerDialogLayout;
    EditText hourInput;
    EditText minuteInput;
    TextView okButton;
    TextView closePopupButton;
    TextView brightnessText;
    RadioButton radioInfinite;
    RadioButton radio1Hour;
    RadioButton radio30;
    RadioButton radio2Hour;
    ArrayList<RadioButton> radioButtons;
    /**
     * True when the infinite radio is the active choice. Touching either input clears it, and OK
     * then reads the typed values.
     */
    boolean infiniteOption;
    /**
     * Last typed hours and minutes, kept so restoreTimerInputs can refill the fields. -1 marks
     * that a preset was confirmed instead, and the TextWatchers reset a value to 0 when its field
     * is emptied.
     */
    long hourValue;
    long minuteValue;
    /**
     * Duration in milliseconds sent to MyTimerService. OK starts it from presetDuration and
     * overwrites it with typed values.
     */
    long timerDuration;
    /**
     * Milliseconds of the tapped preset radio. It is zeroed when an input field is touched, so a
     * stale preset cannot be sent together with typed values.
     */
    long presetDuration;
    TextView timerTitle;
    /**
     * Radio index restored when the dialog reopens while a preset timer runs. onResume resets it
     * to 0 when PrefsStore holds -5.
     */
    private int savedOptionIndex;
    /**
     * Set by applyProfile just before it moves the pager, so pageChangeListener skips that one
     * selection and does not hide the panels.
     */
    private boolean suppressPageChange;
    /**
     * Hours and minutes of the tapped preset, saved through CountdownHelper when OK confirms a
     * preset.
     */
    private long presetHours = 0L;
    private long presetMinutes = 0L;
    private boolean brightnessChanged = false;

        /**
         * Closes the timer dialog; its OnDismissListener then clears overlayOpen and stops the
         * countdown thread.
         */
        private final View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timerDialog.dismiss();
            }
        };

        // Hours above 20 or minutes above 59 are rejected with a toast
        private final View.OnClickListener okClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the timer as running in PrefsStore, so restoreTimerFromPrefs shows a
                // countdown the next time the dialog opens.
                prefsStore.setTimerStopped(false);
                // A preset radio alone supplies the duration; typed hours or minutes replace it
                // below.
                timerDuration = presetDuration;
                String hourText = hourInput.getText().toString().trim();
                String minuteText = minuteInput.getText().toString().trim();

                // Both fields blank and no duration happens after an input was touched, because
                // that sets presetDuration to 0. On a first open nothing needs picking: onCreate
                // sets presetDuration to 100 and infiniteOption to true, so OK takes the infinite
                // branch.
                if (hourText.equals("") && minuteText.equals("") && timerDuration == 0 && !radioInfinite.isChecked()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_enter_time_first), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Infinite: no service runs, any running timer service is stopped, and the screen
                // is kept on until something clears the flag.
                if (infiniteOption) {
                    infiniteSelectedFlag = true;
                    timerHour = -1;
                    timerMinute = -1;
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.infinite_time_selected), Toast.LENGTH_SHORT).show();
                    if (timerServiceRunning) {
                        stopService(new Intent(MainActivity.this, MyTimerService.class));
                        timerServiceRunning = false;
                    }
                    savedOptionIndex = lastOptionIndex;
                    timerDialog.dismiss();
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    return;
                }

                long hours;
                long hourMillis;
                // The text is parsed as a double and then truncated, so "2" gives 7,200,000 ms and
                // "1.9" counts as 1 hour. A blank or unparseable field becomes -1 with no hour
                // milliseconds.
                if (!hourText.equals("") && isNumeric(hourText)) {
                    hours = (long) Double.parseDouble(hourText);
                    hourMillis = hours * 3600000L;
                    timerDuration = hourMillis;
                    infiniteSelectedFlag = false;
                    lastOptionIndex = -1;
                } else {
                    hours = -1;
                    hourMillis = 0;
                }

                long minutes;
                if (!minuteText.equals("") && isNumeric(minuteText)) {
                    minutes = (long) Double.parseDouble(minuteText);
                    // Minutes are added to the hour milliseconds. For example, "1" and "30" give
                    // 3,600,000 + 1,800,000 = 5,400,000 ms, and minutes "45" alone give 2,700,000
                    // ms.
                    timerDuration = hourMillis + 60000L * minutes;
                    infiniteSelectedFlag = false;
                    lastOptionIndex = -1;
                } else {
                    minutes = -1;
                }

                // A field left blank holds -1 and passes this check, so when both are blank the
                // preset duration from the radios is what gets sent.
                if (hours <= 20 && minutes <= 59) {
                    // The running service is stopped before the new start, so only the new
                    // duration counts down.
                    if (timerServiceRunning) {
                        stopService(new Intent(getApplicationContext(), MyTimerService.class));
                    }
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    Intent timerIntent = new Intent(getApplicationContext(), MyTimerService.class);
                    // The extra "timerBroadcast" carries the duration in milliseconds.
                    timerIntent.putExtra("timerBroadcast", timerDuration);
                    startService(timerIntent);
                    timerServiceRunning = true;
                    savedOptionIndex = lastOptionIndex;
                    timerDialog.dismiss();

                    try {
                        // Saves the chosen hours and minutes through CountdownHelper;
                        // restoreTimerFromPrefs later asks it for the remaining time.
                        CountdownHelper countdownHelper = new CountdownHelper(MainActivity.this);
                        if (hours == -1 && minutes == -1) {
                            // a preset option was chosen instead of typed values
                            countdownHelper.saveTime(presetHours, presetMinutes);
                            timerHour = (int) presetHours;
                            timerMinute = (int) presetMinutes;
                            // With this flag set, the next dialog opens with the preset's radio
                            // re-checked from savedOptionIndex while the timer runs, and OK there
                            // saves the same preset again.
                            infiniteSelectedFlag = true;
                            hourValue = -1;
                            minuteValue = -1;
                            return;
                        }
                        // Typed path: a blank field counts as 0. Hours blank and minutes "45"
                        // saves (0, 45), and restoreTimerInputs later refills only the minute
                        // field, because zero values are not written back.
                        hourValue = 0;
                        minuteValue = 0;
                        if (hours != -1) {
                            hourValue = hours;
                        }
                        if (minutes != -1) {
                            minuteValue = minutes;
                        }
                        timerHour = (int) hourValue;
                        timerMinute = (int) minuteValue;
                        countdownHelper.saveTime(hourValue, minuteValue);
                    } catch (Exception e) {
                        Log.e("SharedException", e.getMessage());
                    }
                    return;
                }

                // Each limit reports on its own, so hours 25 with minutes 70 shows both toasts and
                // starts nothing.
                if (hours > 20) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.hour_constraint), Toast.LENGTH_SHORT).show();
                }
                if (minutes > 59) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.minute_constraint), Toast.LENGTH_SHORT).show();
                }
            }
        };

        private final View.OnClickListener infiniteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the infinite option without a duration. presetDuration is left as it
                // was, because the infinite branch of OK returns before using it.
                infiniteOption = true;
                clearTimerInputs();
                hideKeyboard(v);
                radioInfinite.setChecked(true);
                radio30.setChecked(false);
                radio1Hour.setChecked(false);
                radio2Hour.setChecked(false);
                Log.e("ti in five ", "time : " + timerDuration);
                // Index 0 matches radioInfinite's place at the front of radioButtons.
                lastOptionIndex = 0;
            }
        };

        private final View.OnClickListener thirtyMinClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infiniteOption = false;
                clearTimerInputs();
                hideKeyboard(v);
                radioInfinite.setChecked(false);
                radio30.setChecked(true);
                radio1Hour.setChecked(false);
                radio2Hour.setChecked(false);
                // 30 × 60,000 = 1,800,000 ms. Index 2 is radio30's place in radioButtons.
                presetDuration = 1800000L;
                lastOptionIndex = 2;
                presetHours = 0;
                presetMinutes = 30;
            }
        };

        private final View.OnClickListener oneHourClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infiniteOption = false;
                clearTimerInputs();
                hideKeyboard(v);
                presetHours = 1;
                presetMinutes = 0;
                radioInfinite.setChecked(false);
                radio30.setChecked(false);
                radio1Hour.setChecked(true);
                radio2Hour.setChecked(false);
                // 3,600,000 ms is one hour. Index 1 is radio1Hour's place in radioButtons.
                presetDuration = 3600000L;
                lastOptionIndex = 1;
            }
        };

        private final View.OnClickListener twoHourClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infiniteOption = false;
                clearTimerInputs();
                hideKeyboard(v);
                presetHours = 2;
                presetMinutes = 0;
                radioInfinite.setChecked(false);
                radio30.setChecked(false);
                radio1Hour.setChecked(false);
                radio2Hour.setChecked(true);
                // 2 × 3,600,000 = 7,200,000 ms. Index 3 is radio2Hour's place in radioButtons.
                presetDuration = 7200000L;
                lastOptionIndex = 3;
            }
        };

        private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // the page change caused by applying a profile is ignored
                if (suppressPageChange) {
                    // The flag is cleared so only the first selection after applyProfile is
                    // skipped; later swipes are handled normally.
                    suppressPageChange = false;
                    return;
                }
                // Changing pages hides both panels at once instead of waiting for their tasks'
                // five-second delay. The task is cancelled first so its onPostExecute does not
                // animate a second hide.
                if (brightnessPanelTask != null && brightnessPanelTask.getStatus() == AsyncTask.Status.RUNNING) {
                    brightnessPanelTask.cancel(true);
                    brightnessPanelTask = null;
                    brightnessLayout.setVisibility(View.INVISIBLE);
                    brightnessLayout.startAnimation(brightnessHideAnimation);
                }
                if (bottomNavTask != null && bottomNavTask.getStatus() == AsyncTask.Status.RUNNING) {
                    bottomNavTask.cancel(true);
                    bottomNavTask = null;
                    bottomNavigation.setVisibility(View.GONE);
                    bottomNavigation.startAnimation(hideAnimation);
                }
            }
        };

        /**
         * Vertical swipes on the pager change brightness and a confirmed single tap toggles the
         * bottom bar; detection of the gestures comes from GestureListener.
         */
        private final View.OnTouchListener gestureListener = new GestureListener(this) {
            @Override
            public void onSwipeDown() {
                // While a profile is applied its headline is visible, and brightness swipes are
                // ignored.
                if (profileHeadlineHolder.getVisibility() == View.VISIBLE) {
                    return;
                }
                // Each swipe step lowers brightness by 0.01, with 0.01 as the floor. From 0.50 one
                // step gives 0.49, and the text reads 49%.
                currentBrightness -= 0.01F;
                if (currentBrightness <= 0.01F) {
                    currentBrightness = 0.01F;
                }
                layoutParams = getWindow().getAttributes();
                layoutParams.screenBrightness = currentBrightness;
                mainWindow.setAttributes(layoutParams);
                // The panel is shown, or its hide timer restarted, only when the panel is hidden
                // or its 4.5-second busy window has ended; otherwise only the text below changes.
                if (brightnessLayout.getVisibility() == View.INVISIBLE || brightnessPanelReady) {
                    brightnessChanged = true;
                    showBrightnessPanel();
                }
                brightnessText.setText((int) (currentBrightness * 100) + "%");
            }

            @Override
            public void onSwipeUp() {
                if (profileHeadlineHolder.getVisibility() == View.VISIBLE) {
                    return;
                }
                // Each step raises brightness by 0.01, capped at 1.0, so the text tops out at
                // 100%.
                currentBrightness += 0.01F;
                if (currentBrightness >= 1.0F) {
                    currentBrightness = 1.0F;
                }
                // mainWindow is the same Window that getWindow() returns, stored in onCreate.
                layoutParams = mainWindow.getAttributes();
                layoutParams.screenBrightness = currentBrightness;
                mainWindow.setAttributes(layoutParams);
                if (brightnessLayout.getVisibility() == View.INVISIBLE || brightnessPanelReady) {
                    brightnessChanged = true;
                    showBrightnessPanel();
                }
                brightnessText.setText((int) (currentBrightness * 100) + "%");
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap, not the first tap of a double tap, shows or hides the
                // bottom bar.
                toggleBottomNav();
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return super.onTouch(v, event);
            }

            // Restarts the panel: a running task is cancelled, so its onPostExecute hide is
            // skipped, and a new task shows the panel if it is hidden and hides it five seconds
            // later. The thread pool executor keeps this task from queueing behind a sleeping
            // BottomNavTask on the serial executor.
            void showBrightnessPanel() {
                if (brightnessPanelTask != null && brightnessPanelTask.getStatus() == AsyncTask.Status.RUNNING) {
                    brightnessPanelTask.cancel(true);
                    brightnessPanelTask = null;
                }
                brightnessPanelTask = null;
                brightnessPanelTask = new BrightnessPanelTask(brightnessLayout, brightnessShowAnimation, brightnessHideAnimation, currentBrightness, brightnessText);
                brightnessPanelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // The flag returns to true after 4,500 ms, before the task's 5,000 ms hide. A
                // swipe in that last half second restarts the task, so the panel stays up instead
                // of blinking out.
                brightnessPanelReady = false;
                // the panel may be shown again only after a short delay
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(4500L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        brightnessPanelReady = true;
                    }
                }).start();
            }
        };

        private void applyProfile(Profile profile , String profileName, int profileIconId) {
            // Must be set before setAdapter and setCurrentItem, whose page selection the listener
            // would otherwise treat as a user swipe and use to hide the panels.
            suppressPageChange = true;
            int profileColor = profile.getColor();

            Log.e("colorcode prof", String.format("#%06X", (0xFFFFFF & profileColor)).toUpperCase());
            // The profile's color is written into its preset slot. The adapter is reset so the
            // pages redraw with it, and the pager then moves to that preset page.
            prefsStore.setColorSlot(profile.getPreset(), profileColor);
            colorPagerAdapter.updateColor(profileColor);
            viewPager.setAdapter(colorPagerAdapter);
            viewPager.setCurrentItem(profile.getPreset());
            // The layout behind the pager takes the profile color, and the pager is hidden so that
            // color fills the screen.
            mainLayout.setBackgroundColor(profileColor);

            viewPager.setVisibility(View.GONE);


            // Brightness comes from the value saved in PrefsStore, not from the profile.
            currentBrightness = prefsStore.getCurrentBrightness();
            Log.e("brightness", "" + currentBrightness);
            Window w = getWindow();
            layoutParams = w.getAttributes();
            layoutParams.screenBrightness = currentBrightness;
            w.setAttributes(layoutParams);
            brightnessText.setText((int) (currentBrightness * 100) + "%");

            profileHeadlineHolder.setVisibility(View.VISIBLE);
            // The title views are looked up on each call; profileHeadlineHolder itself was bound
            // in onCreate.
            profileTitleIcon = (ImageView) findViewById(R.id.profile_title_icon);
            profileTitle = (TextView) findViewById(R.id.profile_title);
            profileTitle.setText(profileName);
            profileTitleIcon.setImageResource(profileIconId);
            profileText.setText(getResources().getString(R.string.stop));
            // An alpha of 0.25 marks a running profile. The Timer, Color and Relax click handlers
            // test timerTab's alpha below 1.0 and refuse with a toast, and the Profile tab becomes
            // the Stop button.
            timerTab.setAlpha(0.25F);
            colorTab.setAlpha(0.25F);
            relaxTab.setAlpha(0.25F);
            profileIcon.setImageResource(R.drawable.profile_stop_ic);

        }

        /**
         * Cancels whichever panel tasks are still running without touching visibility; onPause and
         * the second back press call it.
         */
        private void cancelTasks() {
            if (brightnessPanelTask != null && brightnessPanelTask.getStatus() == AsyncTask.Status.RUNNING) {
                brightnessPanelTask.cancel(true);
                brightnessPanelTask = null;
            }
            if (bottomNavTask != null && bottomNavTask.getStatus() == AsyncTask.Status.RUNNING) {
                bottomNavTask.cancel(true);
                bottomNavTask = null;
            }

        }

        private void clearTimerInputs() {
            hourInput.setText("");
            minuteInput.setText("");
        }

        /**
         * Focus is cleared before hiding the soft keyboard, so neither field keeps the cursor
         * after a preset radio is tapped.
         */
        private void hideKeyboard (View view){
            hourInput.clearFocus();
            minuteInput.clearFocus();
            InputMethodManager imm = (InputMethodManager) view.getContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        /**
         * Unlike cancelTasks, this also hides at once, without animation, any panel whose task was
         * still running; it runs before an overlay opens.
         */
        private void hidePanels () {
            if (brightnessPanelTask != null && brightnessPanelTask.getStatus() == AsyncTask.Status.RUNNING) {
                brightnessPanelTask.cancel(true);
                brightnessPanelTask = null;
                if (brightnessLayout.getVisibility() == LinearLayout.VISIBLE)
                    brightnessLayout.setVisibility(LinearLayout.INVISIBLE);
            }
            if (bottomNavTask != null && bottomNavTask.getStatus() == AsyncTask.Status.RUNNING) {
                bottomNavTask.cancel(true);
                bottomNavTask = null;
                if (bottomNavigation.getVisibility() == LinearLayout.VISIBLE)
                    bottomNavigation.setVisibility(LinearLayout.GONE);
            }
        }

        private void initBilling () {
            ixvoNexManager = new IxvoNexManager(this, true) ;
        }

        /**
         * True for anything Double.parseDouble accepts, such as "2" or "2.5"; false for null or
         * text like "abc".
         */
        public static boolean isNumeric (String str){
            if (str == null) {
                return false;
            }
            try {
                Double.parseDouble(str);
            } catch (NumberFormatException nfe) {
                return false;
            }
            return true;
        }

        /**
         * Initializes the ads SDK with an empty completion callback, then shows and loads the
         * banner. When a load completes, the banner is made visible again only if neither cached
         * purchase flag is set.
         */
        private void initAds () {

            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus status) {

                }
            });
            adView = (AdView) findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);
            Log.e("banner", "should load");
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (!removeAdsPurchased && !fullAppPurchased){
                        adView.setVisibility(View.VISIBLE);
                    }

                }
            });

        }

        /**
         * Refills only empty fields, and only when both saved values are set, which means the last
         * confirmed timer was typed. With hourValue 0 and minuteValue 45, the hour field stays
         * blank and the minute field gets "45".
         */
        private void restoreTimerInputs () {
            if (hourValue != -1 && minuteValue != -1) {

                String hour = hourInput.getText().toString().trim();
                if (hour.equals("")) {
                    if (hourValue == -1) {
                        hourInput.setText("");
                    } else if (hourValue != 0) {
                        hourInput.setText("" + hourValue);
                    }
                }

                String minute = minuteInput.getText().toString().trim();
                if (minute.equals("")) {
                    if (minuteValue == -1) {
                        minuteInput.setText("");
                    } else if (minuteValue != 0) {
                        minuteInput.setText("" + minuteValue);
                    }
                }
            }
        }

        /**
         * onCreate passes false, so the brightness saved in PrefsStore is applied; true would
         * start at 0.5. The screen is also kept on.
         */
        private void applyBrightness (boolean first) {
            if(first)
                 currentBrightness = 0.5F;
            else
                currentBrightness = prefsStore.getCurrentBrightness();

            Window w = getWindow();
            layoutParams = w.getAttributes();
            layoutParams.screenBrightness = currentBrightness;
            w.setAttributes(layoutParams);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        /**
         * The picker theme uses the stored color of the current page. Page colors are kept per
         * position modulo PAGE_COUNT, so with a PAGE_COUNT of 10, item 23 uses slot 3.
         * onColorSelected writes to the same slot.
         */
        private void openColorPicker() {
            // Cleared again in onDialogDismissed.
            overlayOpen = true;
            ColorPicker.create()
                    .withColor(prefsStore.getPickerColor())
                    .withTheme(prefsStore.getColor(viewPager.getCurrentItem() % DownloadCodes.PAGE_COUNT))
                    .show(MainActivity.this);
        }

        private void setupTimerDialog (final AlertDialog dialog){

                // Both flags are cleared by the dialog's OnDismissListener.
                overlayOpen = true;
                countdownRunning = true;


            // Preset or infinite path. While a preset timer runs, the countdown restarts and the
            // radio at savedOptionIndex is re-checked. Otherwise the infinite radio is checked.
            if (infiniteSelectedFlag) {
                clearTimerInputs();
                if (timerServiceRunning) {
                    restoreTimerFromPrefs();
                    for (int index = 0; index < radioButtons.size(); index++) {
                        if (index == savedOptionIndex) {
                            radioButtons.get(savedOptionIndex).setChecked(true);
                        } else {
                            radioButtons.get(index).setChecked(false);
                        }
                    }
                } else {
                    radioInfinite.setChecked(true);
                    radio30.setChecked(false);
                    radio1Hour.setChecked(false);
                    radio2Hour.setChecked(false);
                }
            } else {
                // Typed path: the last typed values come back, the countdown restarts if a timer
                // is recorded as running, and every radio is cleared.
                restoreTimerInputs();
                restoreTimerFromPrefs();
                radioInfinite.setChecked(false);
                radio30.setChecked(false);
                radio1Hour.setChecked(false);
                radio2Hour.setChecked(false);
            }

            radioInfinite.setOnClickListener(infiniteClickListener);
            radio1Hour.setOnClickListener(oneHourClickListener);
            radio30.setOnClickListener(thirtyMinClickListener);
            radio2Hour.setOnClickListener(twoHourClickListener);


            // Emptying a field resets its saved value to 0, so restoreTimerInputs does not put
            // back a number the user cleared. The views come from a fresh inflate in
            // showTimerDialog, so each field carries one watcher.
            hourInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 0) {
                        hourValue = 0;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            minuteInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 0) {
                        minuteValue = 0;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Touching an input switches the dialog to typed mode: no infinite option, no preset
            // duration and no checked radio. Returning false lets the EditText still take focus
            // and open the keyboard.
            minuteInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    infiniteOption=false;
                    restoreTimerInputs();
                    presetDuration=0;
                    radioInfinite.setChecked(false);
                    radio30.setChecked(false);
                    radio1Hour.setChecked(false);
                    radio2Hour.setChecked(false);
                    return false;
                }
            });

            hourInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    infiniteOption=false;
                    restoreTimerInputs();
                    presetDuration=0;
                    radioInfinite.setChecked(false);
                    radio30.setChecked(false);
                    radio1Hour.setChecked(false);
                    radio2Hour.setChecked(false);
                    return false;
                }
            });

            okButton.setOnClickListener(okClickListener);
            closePopupButton.setOnClickListener(dismissListener);

        }

        /**
         * Each open inflates a new dialog and rebinds every view field, so listeners and
         * TextWatchers attach to fresh views. setupTimerDialog runs last, once all of them are
         * bound.
         */
        private void showTimerDialog () {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.customAlertDialog);
            View dialogView = getLayoutInflater().inflate(R.layout.timer_alert_dialog, null);
            builder.setView(dialogView);
            timerDialog = builder.create();
            timerDialog.show();
            if (timerDialog.getWindow() != null) {
                // let the dialog receive focus so the keyboard can be shown for the inputs
                timerDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                timerDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
            // Stops the countdown when the dialog closes. The interrupt wakes the thread from its
            // one-second sleep, but the caught exception clears the interrupt status, so the
            // running flag set by stopCountdown is what ends the loop.
            timerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    overlayOpen = false;
                    countdownRunning = false;
                    if (countdownThread != null) {
                        countdownThread.stopCountdown();
                        countdownThread.interrupt();
                        countdownThread = null;
                    }
                }
            });

            remainingHour = (TextView) dialogView.findViewById(R.id.tv_remaining_hour);
            remainingMinute = (TextView) dialogView.findViewById(R.id.tv_remaining_minute);
            remainingSecond = (TextView) dialogView.findViewById(R.id.tv_remaining_second);
            hourColon = (TextView) dialogView.findViewById(R.id.hourColon);
            minuteColon = (TextView) dialogView.findViewById(R.id.minuteColon);
            // The remaining-time views stay hidden until UpdateCountdownRunnable first runs, so
            // they never appear when no timer countdown was started.
            hourColon.setVisibility(View.INVISIBLE);
            minuteColon.setVisibility(View.INVISIBLE);
            remainingHour.setVisibility(View.INVISIBLE);
            remainingMinute.setVisibility(View.INVISIBLE);
            remainingSecond.setVisibility(View.INVISIBLE);

            radioInfinite = (RadioButton) dialogView.findViewById(R.id.r1);
            radio1Hour = (RadioButton) dialogView.findViewById(R.id.r2);
            radio30 = (RadioButton) dialogView.findViewById(R.id.r3);
            radio2Hour = (RadioButton) dialogView.findViewById(R.id.r4);
            timerTitle = (TextView) dialogView.findViewById(R.id.titleTimer);

            // list order matches the saved option index
            radioButtons = new ArrayList<>();
            radioButtons.add(radioInfinite);
            radioButtons.add(radio1Hour);
            radioButtons.add(radio30);
            radioButtons.add(radio2Hour);

            hourInput = (EditText) dialogView.findViewById(R.id.hr);
            minuteInput = (EditText) dialogView.findViewById(R.id.min);
            okButton = (TextView) dialogView.findViewById(R.id.ok);
            closePopupButton = (TextView) dialogView.findViewById(R.id.btn_close_popup);
            timerDialogLayout = (LinearLayout) dialogView.findViewById(R.id.timerLayout);
            setupTimerDialog(timerDialog);
        }

        private void startProfileServices (Profile profile) {

            // The profile timer is read as "hours:minutes". For example, "1:30" gives 3,600,000 +
            // 1,800,000 = 5,400,000 ms.
            String timer = profile.getTimer();
            String[] hourMinute = timer.split(":");
            Log.e("test time",hourMinute[0]);
            // A first part equal to the localized infinite text or to "infinite" starts no timer.
            // Any other value restarts MyTimerService with ignore_toast set.
            if (!hourMinute[0].equals(getResources().getString(R.string.infinite)) && !hourMinute[0].equals("infinite")) {
                Intent timerIntent = new Intent(getApplicationContext(), MyTimerService.class);
                getApplicationContext().stopService(new Intent(getApplicationContext(), MyTimerService.class));
                Long hourLong = Long.parseLong(hourMinute[0])*3600000L;
                Long minuteLong = Long.parseLong(hourMinute[1])*60000L;
                Long presetTime = hourLong+minuteLong;
                Log.e("pftime",""+presetTime);
                timerIntent.putExtra("timerBroadcast", presetTime);
                timerIntent.putExtra("ignore_toast",true);
                getApplicationContext().startService(timerIntent);
            }
            MusicItemFactory musicItemFactory = new MusicItemFactory();
            List<MusicItem> musicItemList = musicItemFactory.loadItems(getApplicationContext().getResources());

            String musicname = profile.getMusic();

            int musicIndex = 0;
            // Music starts for the first item whose name matches the profile's music name, and its
            // position in the list is sent as music_position. If no name matches, no music service
            // is started or stopped.
            for (MusicItem item : musicItemList) {
                if (item.getName().equals(musicname)) {

                    Intent musicIntent = new Intent(getApplicationContext(), MyMusicService.class);
                    musicIntent.putExtra("music_path", item.getPathId());
                    musicIntent.putExtra("music_position", musicIndex);
                    musicIntent.putExtra("TmusicName", item.getName());
                    PlaybackState.controlState = 0;
                    PlaybackState.playingPosition = musicIndex;
                    // The running music service is stopped before the new start. From Android O
                    // on, the service is started as a foreground service.
                    MainActivity.this.getApplicationContext().stopService(new Intent(MainActivity.this.getApplicationContext(), MyMusicService.class));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        getApplicationContext().startForegroundService(musicIntent);
                    }
                    else
                    {
                        getApplicationContext().startService(musicIntent);
                    }
                    break;
                }
                musicIndex++;
            }

        }

        /**
         * Only a true extra changes anything: the remove-ads flag is set and the banner is hidden.
         * A false extra leaves the current state as it was.
         */
        void handlePurchaseIntent (Intent data) {

            boolean removeAdPurchased =  data.getBooleanExtra("innappapurchaseboughtremoveadd", false);
            if (removeAdPurchased) {
                removeAdsPurchased = true;
                adView.setVisibility(View.GONE);
                Log.e("Gone" ,"gone");
            }

        }

        /**
         * When PrefsStore says the timer is running, the remaining hours, minutes and seconds are
         * read from CountdownHelper. The countdown starts only if all three keys are present.
         */
        void restoreTimerFromPrefs () {
            if (!prefsStore.isTimerStopped()){
                CountdownHelper countdownHelper = new CountdownHelper(getApplicationContext());
                HashMap<String, Integer> timeMap = countdownHelper.remainingTime();
                Integer hours = timeMap.get(DownloadCodes.HOURS_KEY);
                Integer minutes = timeMap.get(DownloadCodes.MINUTES_KEY);
                Integer seconds = timeMap.get(DownloadCodes.SECONDS_KEY);
                if (hours != null && minutes != null && seconds != null) {
                    startCountdown(hours, minutes, seconds);
                }
            }
        }

        /**
         * When hidden, a new BottomNavTask shows the bar and hides it after five seconds. When
         * visible, the bar is hidden at once with the hide animation and any pending task is
         * cancelled.
         */
        void toggleBottomNav () {
            if (bottomNavigation.getVisibility() == View.GONE) {
                Log.e("Uth", "uth");
                if (bottomNavTask != null && bottomNavTask.getStatus() == AsyncTask.Status.RUNNING) {
                    bottomNavTask.cancel(true);
                    bottomNavTask = null;
                }
                bottomNavTask = null;
                bottomNavTask = new BottomNavTask(recreated, bottomNavigation, showAnimation, hideAnimation);
                bottomNavTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {
                Log.e("Bosh", "Bosh : 0");
                if (bottomNavTask != null && bottomNavTask.getStatus() == AsyncTask.Status.RUNNING) {
                    bottomNavTask.cancel(true);
                    bottomNavTask = null;
                }
                bottomNavigation.setVisibility(View.GONE);
                bottomNavigation.startAnimation(hideAnimation);
            }

        }

        /**
         * Shows both panels through fresh tasks, each hidden again after five seconds. The tasks'
         * onPreExecute shows a panel only if it is currently hidden.
         */
        void startPanels () {

            bottomNavTask = new BottomNavTask(recreated, bottomNavigation, showAnimation, hideAnimation);
            bottomNavTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            brightnessPanelTask = new BrightnessPanelTask(brightnessLayout, brightnessShowAnimation, brightnessHideAnimation, currentBrightness, brightnessText);
            brightnessPanelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        void startCountdown ( int hour, int minute, int second){
            countdownHours = hour;
            countdownMinutes = minute;
            // One second is added because the thread decrements before its first display. Starting
            // at 0:30:15 stores 16 seconds, and the first tick shows 0:30:15.
            countdownSeconds = second + 1;
            countdownThread = new CountdownThread(this);
            countdownThread.start();
        }

        /**
         * Holds weak references so the registered receiver does not keep the activity alive. It
         * records internet-restored purchases and offers a restore dialog that opens
         * PremiumActivity with all four purchase flags.
         */
        private static class InternetReceiver extends BroadcastReceiver {
            WeakReference<AdView> adRef;
            WeakReference<MainActivity> activityRef;

            InternetReceiver(AdView adView1, MainActivity activity) {
                adRef = new WeakReference<AdView>(adView1);
                activityRef = new WeakReference<MainActivity>(activity);
            }

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals("inappBroadcastInternet")) {
                    boolean internetDialog = false;
                    boolean remove = intent.getBooleanExtra("premiumapp", false);
                    if (remove) {
                        internetDialog = true;
                        if (activityRef.get() != null) {
                            activityRef.get().removeAdsInternetPurchased = true;
                        }
                    }
                    boolean full = intent.getBooleanExtra("full_premiumapp", false);

                    if (full) {
                        internetDialog = true;
                        if (activityRef.get() != null) {
                            activityRef.get().fullAppInternetPurchased = true;
                        }
                    }
                    if (activityRef.get() != null) {
                        // The dialog appears only when at least one purchase extra was true and
                        // none has been shown yet by this activity instance.
                        if (internetDialog && !activityRef.get().internetDialogShown) {
                            activityRef.get().internetDialogShown = true;
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityRef.get(), R.style.customAlertDialog);
                            final View alertLayout = activityRef.get().getLayoutInflater().inflate(R.layout.my_alert_dialog, null);
                            TextView alertDialogHeading = (TextView) alertLayout.findViewById(R.id.alertDialogHeading);
                            TextView alertDialogDesc = (TextView) alertLayout.findViewById(R.id.alertDialogDesc);
                            TextView alertDialogOkBtn = (TextView) alertLayout.findViewById(R.id.alertDialogOk);
                            TextView alertDialogCancelBtn = (TextView) alertLayout.findViewById(R.id.alertDialogCancel);

                            Resources res = context.getResources();
                            alertDialogHeading.setText(res.getString(R.string.restore_purchase));

                            alertDialogDesc.setText(res.getString(R.string.restore_purchase_message));
                            alertDialogOkBtn.setText(res.getString(R.string.restore));

                            alertDialog.setView(alertLayout);
                            final AlertDialog dialog = alertDialog.create();
                            dialog.show();

                            alertDialogOkBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (activityRef.get() != null) {
                                        MainActivity activity = activityRef.get();
                                        Intent intent = new Intent(activity, PremiumActivity.class);
                                        intent.putExtra("innappapurchaseboughtremoveadd", activity.removeAdsPurchased);
                                        intent.putExtra("innappapurchaseboughtfullapp", activity.fullAppPurchased);
                                        intent.putExtra("innappapurchaseboughtremoveaddInternet", activity.removeAdsInternetPurchased);
                                        intent.putExtra("innappapurchaseboughtfullappInternet", activity.fullAppInternetPurchased);
                                        activity.startActivity(intent);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            alertDialogCancelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                }

            }
        }

        /**
         * Handles cached purchase states: each true extra hides the banner and sets the matching
         * cached flag on the activity.
         */
        private static class CachedReceiver extends BroadcastReceiver {

            WeakReference<AdView> adRef;
            WeakReference<MainActivity> activityRef;

            CachedReceiver(AdView adView1, MainActivity activity) {
                adRef = new WeakReference<AdView>(adView1);
                activityRef = new WeakReference<MainActivity>(activity);
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("baire", "cached inside main baire aro");
                if (intent.getAction().equals("inappBroadcastCache")) {

                    boolean remove = intent.getBooleanExtra("premiumapp", false);
                    if (remove) {
                        if (adRef.get() != null) {
                            adRef.get().setVisibility(View.GONE);
                            Log.e("baire", "cached inside main");
                        }
                        Log.e("baire", "cached inside main baire");
                        activityRef.get().removeAdsPurchased = true;
                    }
                    boolean full = intent.getBooleanExtra("full_premiumapp", false);
                    if (full) {
                        if (adRef.get() != null) {
                            adRef.get().setVisibility(View.GONE);
                            Log.e("baire", "cached full inside main");
                        }
                        activityRef.get().fullAppPurchased = true;
                    }
                }
            }
        }

        /**
         * A not-cached state makes the banner visible and clears both cached purchase flags. The
         * internet flags are left as they are.
         */
        private static class NotCachedReceiver extends BroadcastReceiver {
            WeakReference<AdView> adRefrec;
            WeakReference<MainActivity> activityRef;

            NotCachedReceiver(AdView adView1, MainActivity activity) {
                adRefrec = new WeakReference<AdView>(adView1);
                activityRef = new WeakReference<MainActivity>(activity);
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("inappBroadcastNotCache")) {
                    if (adRefrec.get() != null){
                        Log.e("baire", "mainactivity ");
                        adRefrec.get().setVisibility(View.VISIBLE);}
                    if (activityRef.get() != null) {
                        activityRef.get().removeAdsPurchased = false;
                        activityRef.get().fullAppPurchased = false;
                    }
                }
            }
        }

        /**
         * When the timer service broadcasts its end, this stops music, lets the screen turn off,
         * shows a goodbye toast and closes the whole task after one second. onResume passes the
         * activity as both references.
         */
        private static class TimerReceiver extends BroadcastReceiver {

            WeakReference<MainActivity> activityRef;
            WeakReference<Context> contextRef;

            TimerReceiver(MainActivity activity, Context context) {
                activityRef = new WeakReference<MainActivity>(activity);
                contextRef = new WeakReference<Context> (context);
            }

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals("timerBroadcast")) {
                    if (activityRef.get() != null) {
                        Log.e("sesh", "main");
                        activityRef.get().timerServiceRunning = false;
                        activityRef.get().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        activityRef.get().stopService(new Intent(activityRef.get(), MyMusicService.class));
                        Toast.makeText(contextRef.get().getApplicationContext(),contextRef.get().getApplicationContext().getString(R.string.goodBye),Toast.LENGTH_SHORT).show();
                        activityRef.get().finishThread = new FinishAffinityThread(activityRef.get());
                        activityRef.get().finishThread.start();
                    }
                }
            }
        }

        // Counts the remaining timer down once per second while the timer dialog is open
        private static class CountdownThread extends Thread {
            WeakReference<MainActivity> activityRef;
            /**
             * The handler posts to the main looper, so the view updates in UpdateCountdownRunnable
             * run on the UI thread while this thread only counts.
             */
            final Handler handler = new Handler(Looper.getMainLooper());
            boolean running = true;
            Runnable updateRunnable;

            CountdownThread(MainActivity activity) {
                activityRef = new WeakReference<MainActivity>(activity);
                updateRunnable = new UpdateCountdownRunnable(activityRef);
            }

            public void stopCountdown() {
                running = false;
            }

            @Override
            public void run() {
                MainActivity activity = activityRef.get();
                if (activity != null) {
                    while (running && !Thread.interrupted()) {
                        // Borrowing runs seconds, then minutes, then hours. From 1:00:00 one tick
                        // gives 0:59:59.
                        activity.countdownSeconds--;
                        if (activity.countdownSeconds < 0) {
                            activity.countdownSeconds = 59;
                            activity.countdownMinutes--;
                            if (activity.countdownMinutes < 0) {
                                activity.countdownMinutes = 59;
                                activity.countdownHours--;
                            }
                            // When hours drop below zero, the time is pinned at 0:00:00 and the
                            // loop stops. From 0:00:00 one tick would give hours -1, which is
                            // clamped here.
                            if (activity.countdownHours < 0) {
                                activity.countdownHours = 0;
                                activity.countdownMinutes = 0;
                                activity.countdownSeconds = 0;
                                activity.countdownRunning = false;
                                running = false;
                            }
                        }
                        // The same runnable is posted every tick and reads the current fields.
                        handler.post(updateRunnable);
                        try {
                            Thread.sleep(1000L);
                        } catch (Exception ignored) {
                        }
                    }
                }
                super.run();
            }
        }

        /**
         * Makes the remaining-time views visible and writes the current values without zero
         * padding, so 1:05:09 reads "1", "5", "9". A negative hour count shows as 0.
         */
        private static class UpdateCountdownRunnable implements Runnable {

            WeakReference<MainActivity> activityRef;

            UpdateCountdownRunnable(WeakReference<MainActivity> activityRef) {
                this.activityRef = activityRef;
            }

            @Override
            public void run() {
                MainActivity activity = activityRef.get();
                if (activity != null) {
                    activity.hourColon.setVisibility(View.VISIBLE);
                    activity.minuteColon.setVisibility(View.VISIBLE);
                    activity.remainingHour.setVisibility(View.VISIBLE);
                    activity.remainingMinute.setVisibility(View.VISIBLE);
                    activity.remainingSecond.setVisibility(View.VISIBLE);
                    if (activity.countdownHours < 0) {
                        activity.remainingHour.setText("0");
                    } else {
                        activity.remainingHour.setText("" + activity.countdownHours);
                    }
                    activity.remainingMinute.setText("" + activity.countdownMinutes);
                    activity.remainingSecond.setText("" + activity.countdownSeconds);

                }
            }
        }

        /**
         * Shows the bottom bar in onPreExecute on the UI thread, sleeps five seconds in the
         * background, then hides the bar if it is still visible. A cancelled task skips
         * onPostExecute, which is how a newer task takes over the hide.
         */
        private static class BottomNavTask extends AsyncTask<Object, Void, Void> {
            WeakReference<LinearLayout> layoutRef;
            Animation showAnimation, hideAnimation;
            boolean recreated;

            BottomNavTask(boolean recreated, LinearLayout layout, Animation showAnimation, Animation hideAnimation) {
                this.recreated = recreated;
                this.layoutRef = new WeakReference<LinearLayout>(layout);
                this.showAnimation = showAnimation;
                this.hideAnimation = hideAnimation;
            }

            @Override
            protected Void doInBackground(Object... params) {
                try {

                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // By this point the bar may already have been hidden by a tap or by a page change,
                // so it is hidden only while still visible.
                if (this.layoutRef != null) {
                    LinearLayout layout = this.layoutRef.get();
                    if (layout != null) {
                        if (layout.getVisibility() == View.VISIBLE) {
                            layout.setVisibility(View.GONE);
                            layout.startAnimation(hideAnimation);
                        }
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                LinearLayout layout = this.layoutRef.get();
                if (layout != null) {
                    // The bar is shown only when GONE. Starting a task while the bar is visible
                    // just restarts the five-second hide.
                    if (layout.getVisibility() == View.GONE) {
                        layout.setVisibility(LinearLayout.VISIBLE);
                        if (!recreated) {
                            layout.startAnimation(showAnimation);
                        }
                    }
                }
            }
        }

        /**
         * Same five-second show-then-hide as BottomNavTask for the brightness panel, but using
         * INVISIBLE, which keeps the panel's space in the layout. The brightness is captured at
         * creation for the first text shown.
         */
        private static class BrightnessPanelTask extends AsyncTask<Object, Void, Void> {
            WeakReference<LinearLayout> layoutRef;
            Animation hideAnimation;
            float brightness;
            Animation showAnimation;
            WeakReference<TextView> textRef;

            BrightnessPanelTask(LinearLayout layout, Animation showAnimation, Animation hideAnimation, float brightness, TextView brightnessText) {
                this.layoutRef = new WeakReference<LinearLayout>(layout);
                this.hideAnimation = hideAnimation;
                this.brightness = brightness;
                this.showAnimation = showAnimation;
                this.textRef = new WeakReference<TextView>(brightnessText);
            }

            @Override
            protected Void doInBackground(Object... o) {
                try {

                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (this.layoutRef != null) {
                    LinearLayout layout = this.layoutRef.get();
                    if (layout != null) {
                        if (layout.getVisibility() == View.VISIBLE) {
                            layout.setVisibility(View.INVISIBLE);
                            layout.startAnimation(hideAnimation);
                        }
                    }
                }
            }

            @Override
            protected void onPreExecute() {

                LinearLayout layoutLocal = layoutRef.get();
                TextView tv = this.textRef.get();
                if (layoutLocal != null) {
                    // Shown only when hidden, so restarting the task during repeated swipes keeps
                    // the panel visible without replaying the show animation.
                    if (layoutLocal.getVisibility() == View.INVISIBLE) {
                        layoutLocal.setVisibility(LinearLayout.VISIBLE);
                        if (tv != null) {
                            tv.setText((int) (brightness * 100) + "%");
                        }
                        layoutLocal.startAnimation(showAnimation);
                    }
                }
            }
        }

        /**
         * Waits one second, which leaves time for the goodbye toast, then finishes every activity
         * in the task. onDestroy interrupts it.
         */
        private static class FinishAffinityThread extends Thread {

            WeakReference<Activity> activityRef;

            FinishAffinityThread(Activity activity) {
                activityRef = new WeakReference<Activity>(activity);
            }

            @Override
            public void run() {
                if (!Thread.interrupted()) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (activityRef.get() != null) {
                        activityRef.get().finishAffinity();
                    }

                }
            }
        }

        // Resets the "tap again to exit" state after a short delay
        static class ExitTimerThread extends Thread {
            WeakReference<MainActivity> activityRef;

            ExitTimerThread(MainActivity activity) {
                activityRef = new WeakReference<MainActivity>(activity);
            }

            @Override
            public void run() {
                if (!Thread.interrupted()) {
                    try {
                        // Three seconds is the window for the second back press. An interrupt from
                        // onPause ends the sleep early, and the flag is then cleared.
                        Thread.sleep(3000L);
                    } catch (Exception ignored) {
                    }
                    if (activityRef.get() != null) {
                        activityRef.get().exitPending = false;
                    }
                }
            }
        }

        @Override
        public void onDialogDismissed(int dialogId) {
            // Called when the color picker closes, so the next onResume may show the panels again.
            overlayOpen = false;
        }

        @Override
        protected void onActivityResult ( int requestCode, int resultCode, Intent data){

            try {
                super.onActivityResult(requestCode, resultCode, data);

                // Results are matched on the activityResult extra (default 321) and need
                // RESULT_OK; the request code is not checked. A null data intent throws at
                // getIntExtra, and the catch below drops it.
                if (data.getIntExtra("activityResult", 321) == 786 && resultCode == RESULT_OK) {
                    finish();
                } else if (data.getIntExtra("activityResult", 321) == 787 && resultCode == RESULT_OK) {
                    Log.e("what", "what");
                    handlePurchaseIntent(data);
                    // After a purchase result, the adapter is reset so the pages are rebuilt, and
                    // the pager returns to DEFAULT_PAGE.
                    viewPager.setAdapter(colorPagerAdapter);
                    viewPager.setCurrentItem(DownloadCodes.DEFAULT_PAGE);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.colors_has_been_restored), Toast.LENGTH_SHORT).show();
                } else if (data.getIntExtra("activityResult", 321) == 788 && resultCode == RESULT_OK) {
                    // Set before recreate(), which restarts the activity with the new purchase
                    // state.
                    recreated = true;
                    handlePurchaseIntent(data);
                    recreate();
                } else if (data.getIntExtra("activityResult", 321) == 789 && resultCode == RESULT_OK) {
                    handlePurchaseIntent(data);
                } else if (data.getIntExtra("activityResult", 321) == 790 && resultCode == RESULT_OK) {
                    Log.e("activityresult", "relax");
                    Log.e("babare", "comes from back");

                }
            }catch (Exception ignored){}
        }

        @Override
        public void onBackPressed () {
            // A new reset thread is created on every press, but it is started only on the first
            // press.
            exitTimerThread = new ExitTimerThread(this);
            if (exitPending) {
                try {
                    exitTimerThread.interrupt();
                    exitTimerThread = null;
                } catch (Exception ignored) {
                }
                // Second press within three seconds: both services are stopped and the pending
                // panel tasks cancelled before every activity in the task finishes.
                stopService(new Intent(getApplicationContext(), MyTimerService.class));
                stopService(new Intent(getApplicationContext(), MyMusicService.class));
                cancelTasks();
                finishAffinity();

            } else {
                exitPending = true;
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.tap_again_to_exit), Toast.LENGTH_SHORT).show();
                exitTimerThread.start();
            }
        }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("main" ,"oncreate");
        setContentView(R.layout.activity_main);
        mainWindow = this.getWindow();


        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

         // Read before initAds, so the banner's load callback already knows whether ads were
         // removed.
         removeAdsPurchased = getIntent().getBooleanExtra("innappapurchaseboughtremoveadd", false);
        initAds();
        Log.e("language", "mainActivityr majhe 1: " + getResources().getString(R.string.color));
        exitPending = false;
        // Initial timer state: infinite chosen, no running service, infinite radio as saved
        // option.
        infiniteSelectedFlag = true;
        lastOptionIndex = -1;
        timerServiceRunning = false;
        infiniteOption = true;
        savedOptionIndex = 0;
        // A nonzero starting duration lets OK on an untouched dialog pass the empty-input check
        // and reach the infinite branch.
        timerDuration = presetDuration = 100;
        brightnessPanelReady = true;
        overlayOpen = false;
        pendingRestart = false;
        countdownRunning = false;
        keepServices = false;
        recreated = false;

        findViewById(android.R.id.content).startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), android.R.anim.fade_in));
        // PrefsStore is obtained once as a shared instance on the application context and used by
        // every handler below.
        prefsStore = PrefsStore.getInstance(this.getApplicationContext());
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

        rootLayout = (LinearLayout) findViewById(R.id.activity_main);
        bottomNavigation = (LinearLayout) findViewById(R.id.bottomNavigation);
        brightnessLayout = (LinearLayout) findViewById(R.id.brightness);
        timerTab = (LinearLayout) findViewById(R.id.timer);
        profileTab = (LinearLayout) findViewById(R.id.profile);
        moreTab = (LinearLayout) findViewById(R.id.more);
        colorTab = (LinearLayout) findViewById(R.id.color);
        profileIcon = (ImageView) findViewById(R.id.profile_ic);
        profileText = (TextView) findViewById(R.id.profile_text);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout_below_add);
        relaxTab = (LinearLayout) findViewById(R.id.relax);
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide_bright);
        showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_bright);
        brightnessHideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide_bright);
        brightnessShowAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_bright);
        profileHeadlineHolder = findViewById(R.id.profile_headline_holder);
        profileHeadlineHolder.setVisibility(View.INVISIBLE);


        int savedPage = prefsStore.getCurrentItem();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setPageTransformer(false, new PagerTransformer());
        // The adapter receives the bottom bar and the brightness panel along with the application
        // context.
        colorPagerAdapter = new ColorPagerAdapter(bottomNavigation, brightnessLayout, getApplicationContext());

        viewPager.setAdapter(colorPagerAdapter);
        // Restores the page saved by onStop.
        viewPager.setCurrentItem(savedPage);
        viewPager.setOnTouchListener(gestureListener);

        prefsStore.setProfileChanged(false);
        // The running profile is reset so that this launch starts only the default profile;
        // onResume reapplies a profile only after one sets a number.
        prefsStore.setRunningProfileNumber(-1);
        int defaultProfile = prefsStore.getProfileDefault();
        prefsStore.setRunningProfileNumber(-1);
        Log.e("default", "profile main : " + defaultProfile);
        if (defaultProfile != -1) {

            ProfileRepository profileRepository = new ProfileRepository(getApplication());
            profileRepository.getProfiles().observe(this, new Observer<List<Profile>>() {
                @Override
                public void onChanged(List<Profile> profileList) {
                    int defaultIndex = prefsStore.getProfileDefault();
                    // A default index equal to the list size points one past the end. With 3
                    // profiles and default 3, it becomes 2 and is saved.
                    if (profileList.size() == defaultIndex) {
                        defaultIndex = defaultIndex - 1;
                        prefsStore.setProfileDefault(defaultIndex);
                    }
                    // pendingProfileStart keeps the default profile from being started again when
                    // the observed list changes later. The running profile number was reset to -1
                    // above, so a profile chosen later is applied from onResume instead.
                    if (defaultIndex != -1 && prefsStore.getRunningProfileNumber() == -1 && pendingProfileStart) {
                        Log.e("profile", "within Oncreate");
                        Profile profile = profileList.get(defaultIndex);
                        Toast.makeText(MainActivity.this.getApplicationContext(), getResources().getString(R.string.default_profile) + profile.getName() + getResources().getString(R.string.has_started), Toast.LENGTH_LONG).show();
                        startProfileServices(profile);
                        // The icon resource is looked up in ProfileIcons' map by the profile's
                        // icon index.
                        applyProfile(profile, profile.getName(), new ProfileIcons().getIconMap().get(profile.getIconIndex()));
                        prefsStore.setRunningProfileNumber(defaultIndex);
                        pendingProfileStart = false;
                    }

                }
            });
        }


        Log.e("hasib", "pager current : " + savedPage);

        // The bar starts hidden; onResume's startPanels then shows it for five seconds.
        bottomNavigation.setVisibility(View.GONE);

        brightnessText = (TextView) (brightnessLayout.findViewById(R.id.text_brightnessText));
        timerServiceRunning = false;
        hourValue = -1;
        minuteValue = -1;
        // Brightness saved by onStop is applied and the screen is kept on.
        applyBrightness(false);

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Taps outside the pager also toggle the bottom bar.
        rootLayout.setOnTouchListener(new GestureListener(this) {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                toggleBottomNav();
                return super.onSingleTapConfirmed(e);
            }
        });
        timerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An alpha below 1.0 means applyProfile dimmed the tabs, so the timer cannot be
                // changed while a profile runs.
                if (timerTab.getAlpha() < 1.0){
                    Toast.makeText(MainActivity.this,getResources().getString(R.string.please_stop_the_profile_first),Toast.LENGTH_LONG).show();
                }else {
                    AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.7F);
                    {
                        timerTab.startAnimation(buttonClick);
                        hidePanels();
                        showTimerDialog();
                    }
                }
            }
        });
        colorTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also tests timerTab's alpha, which applyProfile dims together with colorTab.
                if (timerTab.getAlpha() < 1.0){
                    Toast.makeText(MainActivity.this,getResources().getString(R.string.please_stop_the_profile_first),Toast.LENGTH_LONG).show();
                }else {
                    AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.7F);
                    {
                        colorTab.startAnimation(buttonClick);
                        hidePanels();
                        openColorPicker();
                        Log.e("isbought", "" + removeAdsPurchased);
                    }
                }
            }
        });
        profileTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a profile headline visible, the tab acts as Stop: the pager and tab states
                // come back, the running profile and playing position are cleared, and both
                // services stop. The radio value -5 makes onResume reset savedOptionIndex to 0.
                if (profileHeadlineHolder.getVisibility() == View.VISIBLE) {
                    viewPager.setVisibility(View.VISIBLE);
                    profileIcon.setImageResource(R.drawable.profile_ic);
                    timerTab.setAlpha(1.0F);
                    timerTab.setClickable(true);
                    colorTab.setAlpha(1.0F);
                    colorTab.setClickable(true);
                    relaxTab.setAlpha(1.0F);
                    relaxTab.setClickable(true);
                    profileText.setText(getResources().getString(R.string.profile));
                    prefsStore.setRunningProfileNumber(-1);
                    profileHeadlineHolder.setVisibility(View.INVISIBLE);
                    PlaybackState.playingPosition = -1;
                    timerHour = -1;
                    timerMinute = -1;
                    prefsStore.setTimerRadioButton(-5);
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.profile_stopped),Toast.LENGTH_SHORT).show();
                    getApplicationContext().stopService(new Intent(getApplicationContext(), MyTimerService.class));
                    getApplicationContext().stopService(new Intent(getApplicationContext(), MyMusicService.class));
                } else {
                    // Otherwise it opens ProfileActivity with the purchase flags and the current
                    // timer hours and minutes.
                    Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                    intent.putExtra("innappapurchaseboughtremoveadd",removeAdsPurchased);
                    intent.putExtra("innappapurchaseboughtfullapp", fullAppPurchased);
                    intent.putExtra("innappapurchaseboughtremoveaddInternet", removeAdsInternetPurchased);
                    intent.putExtra("innappapurchaseboughtfullappInternet", fullAppInternetPurchased);
                    intent.putExtra("TIMER_HOUR", timerHour);
                    intent.putExtra("TIMER_MINUTE" , timerMinute);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });
        relaxTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timerTab.getAlpha() < 1.0){
                    Toast.makeText(MainActivity.this,getResources().getString(R.string.please_stop_the_profile_first),Toast.LENGTH_LONG).show();
                }else {
                    Intent moreIntent = new Intent(MainActivity.this, MusicActivity.class);
                    moreIntent.putExtra("innappapurchaseboughtremoveadd", removeAdsPurchased);
                    moreIntent.putExtra("innappapurchaseboughtfullapp", fullAppPurchased);

                    startActivity(moreIntent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });

            moreTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marked before leaving, so onResume on return skips startPanels; the panels
                    // are hidden when the tap animation ends.
                    overlayOpen = true;
                    AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.7F);
                    {
                        moreTab.startAnimation(buttonClick);

                        final Intent moreIntent = new Intent(MainActivity.this, MoreActivity.class);

                        buttonClick.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                hidePanels();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });


                        moreIntent.putExtra("innappapurchaseboughtremoveadd", removeAdsPurchased);
                        moreIntent.putExtra("innappapurchaseboughtfullapp", fullAppPurchased);
                        moreIntent.putExtra("innappapurchaseboughtremoveaddInternet", removeAdsInternetPurchased);
                        moreIntent.putExtra("innappapurchaseboughtfullappInternet", fullAppInternetPurchased);

                        // Launched for a result; onActivityResult acts on the activityResult extra
                        // this screen returns.
                        startActivityForResult(moreIntent, 786);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                        Bundle params = new Bundle();
                        params.putString("Button_name", "more But ton");

                    }
                }
            });
    }

        @Override
        protected void onDestroy () {

            if (adView != null) {
                // The banner is detached from its parent before being destroyed.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adView.destroy();
            }
            if (finishThread != null) {
                finishThread.interrupt();
            }


            // Ends the IxvoNexManager connection, clears the pager adapter and unregisters the
            // timer receiver.
            if (!keepServices) {

                try {
                    if (ixvoNexManager != null) {
                        ixvoNexManager.endConnection();
                    }
                } catch (IllegalArgumentException e) {
                    Log.e("billing", "IlligalStateException");
                }

                try {
                    viewPager.setAdapter(null);
                } catch (Exception ignored) {
                }
                localBroadcastManager.unregisterReceiver(timerReceiver);
            }
            super.onDestroy();
        }

        @Override
        protected void onNewIntent (Intent intent){
            super.onNewIntent(intent);
            if (Intent.ACTION_MAIN.equals(intent.getAction())) {
                Log.i("Launcher", "onNewIntent: HOME Key");
            }
            Log.e("Launcher", "onNewIntent: HOME Key");
        }

        @Override
        protected void onPause () {
            Log.e("main", "onpause");
            // Receivers are unregistered in every pause, so timer and purchase broadcasts reach
            // this activity only while it is in the foreground; onResume registers fresh ones.
            if (timerReceiver != null) {
                localBroadcastManager.unregisterReceiver(timerReceiver);
                timerReceiver = null;
            }
            if (!keepServices) {
                if (bottomNavigation.getVisibility() == View.VISIBLE) {
                    bottomNavigation.setVisibility(View.GONE);
                }
                cancelTasks();
                LocalBroadcastManager lcmPause = LocalBroadcastManager.getInstance(getApplicationContext());
                lcmPause.unregisterReceiver(cachedReceiver);
                lcmPause.unregisterReceiver(notCachedReceiver);
                lcmPause.unregisterReceiver(internetReceiver);
            }
            try {
                if (exitTimerThread != null) {
                    // Interrupting a sleeping ExitTimerThread makes it clear exitPending at once,
                    // so leaving the screen cancels a pending exit.
                    exitTimerThread.interrupt();
                }
            } catch (Exception ignored) {
            }
            super.onPause();

        }

        @Override
        protected void onRestart () {
            super.onRestart();
            // Shows the panels again when the activity returns from stopped, without an overlay
            // check.
            startPanels();
        }

        @Override
        protected void onResume () {
            Log.e("main", "onResume");
            LocaleHelper.update(getBaseContext());

            // New receivers are built on each resume with the current banner and activity,
            // replacing those unregistered in onPause.
            cachedReceiver = new CachedReceiver(adView, MainActivity.this);
            notCachedReceiver = new NotCachedReceiver(adView , this);
            internetReceiver = new InternetReceiver(adView , this);

            if (timerReceiver != null) {
                localBroadcastManager.unregisterReceiver(timerReceiver);
                timerReceiver = null;
            }
            // A running profile set elsewhere, such as from ProfileActivity, is reapplied once the
            // profile list loads. An empty or null list is skipped.
            if (prefsStore.getRunningProfileNumber() != -1) {
                ProfileRepository profileRepository = new ProfileRepository(getApplication());
                profileRepository.getProfiles().observe(this, new Observer<List<Profile>>() {
                    @Override
                    public void onChanged(List<Profile> profileList) {
                        if (profileList == null) {
                            return;
                        }
                        if (profileList.size() == 0) {
                            return;
                        }
                        int runningProfileIndex = prefsStore.getRunningProfileNumber();
                        if (runningProfileIndex != -1) {
                            Log.e("profile", "within onresume");
                            Profile profile = profileList.get(runningProfileIndex);
                            applyProfile(profile, profile.getName(), new ProfileIcons().getIconMap().get(profile.getIconIndex()));
                        }
                    }
                });
            }else {
                profileHeadlineHolder.setVisibility(View.INVISIBLE);
                // A profile stopped in ProfileActivity leaves this screen as the Stop tab does.
                viewPager.setVisibility(View.VISIBLE);
                profileIcon.setImageResource(R.drawable.profile_ic);
                profileText.setText(getResources().getString(R.string.profile));
                timerTab.setAlpha(1.0F);
                colorTab.setAlpha(1.0F);
                relaxTab.setAlpha(1.0F);
            }


            // -5 is what the Stop branch of the Profile tab stores; it is turned back into option
            // 0 here.
            int timerPos = prefsStore.getTimerRadioButton();
            if (timerPos == -5) {
                savedOptionIndex = 0;
                prefsStore.setTimerRadioButton(0);
            }
            timerReceiver = new TimerReceiver(MainActivity.this, this);

            IntentFilter timerFilter = new IntentFilter();
            timerFilter.addAction("timerBroadcast");
            localBroadcastManager.registerReceiver(timerReceiver, timerFilter);

            IntentFilter cachedFilter = new IntentFilter();
            cachedFilter.addAction("inappBroadcastCache");
            localBroadcastManager.registerReceiver(cachedReceiver,cachedFilter);

            IntentFilter notCachedFilter = new IntentFilter();
            notCachedFilter.addAction("inappBroadcastNotCache");
            localBroadcastManager.registerReceiver(notCachedReceiver,notCachedFilter);

            IntentFilter internetFilter = new IntentFilter();
            internetFilter.addAction("inappBroadcastInternet");
            localBroadcastManager.registerReceiver(internetReceiver,internetFilter);




            // IxvoNexManager is created on each resume unless both cached purchase flags are set.
            if (!removeAdsPurchased || !fullAppPurchased) {
                initBilling();
            }

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The panels are not shown while an overlay is open; any exception from starting them
            // is dropped.
            if (!overlayOpen) {
                try {
                    startPanels();
                } catch (Exception ignored) {
                }

            }

            super.onResume();
        }

        @Override
        protected void onStop () {
            Log.e("main", "onstop");

            if (!keepServices) {
                prefsStore.setCurrentItem(viewPager.getCurrentItem());
                // Adding zero leaves the value unchanged; this is the brightness applyBrightness
                // reads on the next launch.
                prefsStore.setCurrentBrightness(currentBrightness += 0);
            }
            super.onStop();
        }

        @Override
        public void onColorSelected(int dialogId, int color){
            // Only picker id 0 is handled. After the color is stored, the adapter is reset so the
            // pages pick it up, and the pager returns to the page it was on.
            if (dialogId == 0) {
                Log.e("colorcode", String.format("#%06X", (0xFFFFFF & color)).toUpperCase());
                int position = viewPager.getCurrentItem();
                prefsStore.setColorSlot(position % DownloadCodes.PAGE_COUNT, color);
                viewPager.setAdapter(colorPagerAdapter);
                viewPager.setCurrentItem(position);
            }
        }
    }
