/*
 * Lets the user pick a timer in a bottom sheet: infinite, 30 minutes, 1 hour or a custom
 * hours-and-minutes value. The choice is saved in SettingsStore and its length in milliseconds is
 * reported. selectedIndex holds the choice, and layout, titleView and iconView hold the last
 * highlighted row, so the next tap can reset that row's style before styling the new one. Two
 * static fields set by newInstance choose the mode. Profile mode writes the profile settings and
 * calls profileListener. Otherwise the sheet writes the main settings, calls the host's
 * ItemClickListener and shows a live countdown of the running timer.
 */
package com.melrovo.light.TableLamp;

import resources.ColorIds;
import resources.DrawableIds;
import resources.ViewIds;
import resources.LayoutIds;

import prefs.SettingsStore;

import utils.TabletDetector;
import utils.DisplayConstants;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import net.cachapa.expandablelayout.ExpandableLayout;

public class TimerBottomDialogFragment extends BottomSheetDialogFragment {
    /**
     * Durations in milliseconds: 30 × 60,000, 60 × 60,000 and 60,000, used to build timer lengths.
     */
    private static final long MIN_30_TIME_IN_MSEC = 1800000L;
    private static final long ONE_HOUR_TIME_IN_MSEC = 3600000L;
    private static final long ONE_MIN_TIME_IN_MSEC = 60000L;

    ConstraintLayout layout = null;
    TextView titleView = null;
    ImageView iconView = null;
    /**
     * -1 means nothing chosen; 0 is infinite, 1 is thirty minutes, 2 is one hour and 3 is custom,
     * as the restore switch and the toasts show.
     */
    private int selectedIndex =-1;
    private SettingsStore preferenceStore;
    private Context context;
    private com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog;
    /**
     * Static, so every instance shares it and each newInstance call overwrites it.
     */
    static boolean isProfileMode;

    public static TimerBottomDialogFragment newInstance(boolean isProfile) {
         // This overload leaves profileListener as whatever an earlier call set.
         isProfileMode=isProfile;
        return new TimerBottomDialogFragment();
    }
    public static TimerBottomDialogFragment newInstance(boolean isProfile, ItemClickListenerForProfile listenerForProfile) {
        profileListener=listenerForProfile;
        isProfileMode=isProfile;
        return new TimerBottomDialogFragment();
    }
    static ItemClickListenerForProfile profileListener;
    // Container Activity must implement this interface
    public interface ItemClickListener {
        /**
         * Receives the chosen length; the infinite choice passes -10.
         */
        void seTimer(Long timeInMilliSecond);
        void timerCustomBtnOnclick(Integer type);
        void dissmissTheFragment();

    }

    public interface ItemClickListenerForProfile {
        /**
         * Gets the hour and minute to display along with the length in milliseconds.
         */
        void setTheTimeToView(int hor,int min,Long timeInMilliSecond);

    }



    @Override
    public void onAttach(Context context) {
        // Here super.onAttach runs first. A host without ItemClickListener gets a RuntimeException
        // in either mode, even though profile mode reports through profileListener.
        super.onAttach(context);
        preferenceStore = SettingsStore.getInstance(context);
        this.context=context;
        // Ensure the activity implements the interface
        if (context instanceof ItemClickListener) {
            itemClickListener = (ItemClickListener) context;
        } else {
            throw new RuntimeException(context + " must implement ItemClickListener");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.timer_bottom_sheet, container, false);
    }
    /**
     * The dialog is kept so the custom-time click can find ViewIds.expandableLayoutId through
     * getBottomSheetDialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keep the created BottomSheetDialog
        bottomSheetDialog = (com.google.android.material.bottomsheet.BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        return bottomSheetDialog;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NumberPicker hour_picker=view.findViewById(ViewIds.timer_hour);
        TextView createTimer=view.findViewById(ViewIds.timer_create_ok);
        NumberPicker minuit_picker=view.findViewById(ViewIds.timer_minuit);
        ExpandableLayout expandableLayout = view.findViewById(ViewIds.ok_expandable_layout);
        ConstraintLayout timer1 = view.findViewById(ViewIds.timer_infinity_layout);
        ConstraintLayout timer2 = view.findViewById(ViewIds.timer_30min_layout);
        ConstraintLayout timer3 = view.findViewById(ViewIds.timer_1hour_layout);
        ConstraintLayout timerC = view.findViewById(ViewIds.timer_custom_layout);
        // Find views
         TextView tv1 = view.findViewById(ViewIds.timer_infinity_text);
         TextView tv2 = view.findViewById(ViewIds.timer_30min_text);
         TextView tv3 = view.findViewById(ViewIds.timer_1hour_text);
         TextView tvC = view.findViewById(ViewIds.timer_custom_text);

         ImageView iv1 = view.findViewById(ViewIds.timer_Infinity_icon);
         ImageView iv2 = view.findViewById(ViewIds.timer_30min_icon);
         ImageView iv3 = view.findViewById(ViewIds.timer_1hour_icon);
         ImageView ivC = view.findViewById(ViewIds.timer_custom_icon);

         AppCompatButton cancelButton= view.findViewById(ViewIds.timer_cancel_btn);
         AppCompatButton createTimerBtn= view.findViewById(ViewIds.timer_Create_btn);


        // Minutes run 0–59 and hours 0–20, so the longest custom timer is 20 h 59 min.
        minuit_picker.setMinValue(0);
        minuit_picker.setMaxValue(59);
        hour_picker.setMinValue(0);
        hour_picker.setMaxValue(20);
        // Profile mode restores the profile timer type. Main mode first starts the countdown text
        // when the stored type is not 0 (infinite) and then reads the type.
        if(isProfileMode) {
            selectedIndex = preferenceStore.getProfileTimerType();
            Log.e("timer profile",""+selectedIndex);
        }
        else {
            if (preferenceStore.getTimerType()!=0) {
                createTimer.setVisibility(android.view.View.VISIBLE);
                startCountdown(createTimer);
                Log.e("timer main",""+selectedIndex);
            }
            selectedIndex = preferenceStore.getTimerType();
        }
        Log.e("timer",""+selectedIndex);
        // Initialize styles and restore previous state if available
        switch (selectedIndex) {
            case -1:
                // No restoration needed for the initial state
                break;
            case 0:
                applySelectedStyle(timer1, tv1, iv1);
                storeViews(timer1, tv1, iv1);
                break;
            case 1:
                applySelectedStyle(timer2, tv2, iv2);
                storeViews(timer2, tv2, iv2);
                break;
            case 2:
                applySelectedStyle(timer3, tv3, iv3);
                storeViews(timer3, tv3, iv3);
                break;
            case 3:
                applySelectedStyle(timerC, tvC, ivC);
                storeViews(timerC, tvC, ivC);
                expandableLayout.h();
                if(isProfileMode) {
                    hour_picker.setValue((preferenceStore.getProfileHours()));
                    minuit_picker.setValue(preferenceStore.getProfileMinutes());
                }
                else {
                    hour_picker.setValue((preferenceStore.getHours()));
                    minuit_picker.setValue((preferenceStore.getMinutes()));
                }

                break;
            default:
                break;
        }



        // Button click listeners for initial screen
        timer1.setOnClickListener(v -> {
            expandableLayout.c();
            if (selectedIndex != 0) {
                if (selectedIndex == 3) expandableLayout.setExpanded(false, true);
                // When no row has been highlighted yet, layout is null and applyUnselectedStyle
                // returns at once, so the first tap only highlights.
                clearSelection(this, layout, titleView, iconView);
                highlightSelection(this, timer1, tv1, iv1);
                selectedIndex = 0;
            }
            else {
                Toast.makeText(context, "Infinite time is already selected", Toast.LENGTH_SHORT).show();

            }
            rememberViews(this, timer1,tv1,iv1);
        });

        timer2.setOnClickListener(v -> {
            expandableLayout.c();
            if (selectedIndex != 1) {
                if (selectedIndex == 3) expandableLayout.setExpanded(false, true);
                clearSelection(this, layout, titleView, iconView);
                highlightSelection(this, timer2, tv2, iv2);
                selectedIndex = 1;
            }
            else {
                Toast.makeText(context, "Time 30 minutes is already selected", Toast.LENGTH_SHORT).show();

            }
            rememberViews(this, timer2,tv2,iv2);

        });

        timer3.setOnClickListener(v -> {
            if (selectedIndex != 2) {
                if (selectedIndex == 3) expandableLayout.setExpanded(false, true);
                clearSelection(this, layout, titleView, iconView);
                highlightSelection(this, timer3, tv3, iv3);
                selectedIndex = 2;
            }
            else {
                Toast.makeText(context, "Time 1 hour is already selected", Toast.LENGTH_SHORT).show();

            }
            rememberViews(this, timer3,tv3,iv3);

        });

        // The parent must be a view that carries a BottomSheetBehavior, or
        // BottomSheetBehavior.from throws IllegalArgumentException.
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from((View) view.getParent());

        // Choosing custom opens the picker section and forces the sheet fully expanded.
        timerC.setOnClickListener(v -> {
            if (selectedIndex != 3) {
                expandableLayout.setExpanded(true, true);
                clearSelection(this, layout, titleView, iconView);
                highlightSelection(this, timerC, tvC, ivC);
                selectedIndex = 3;
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);


                // Make the view at least as tall as the screen
                View expandableSection = getBottomSheetDialog(this).findViewById(ViewIds.expandableLayoutId);
                // Resources.getSystem gives the whole display's height in pixels, not the
                // window's, so the section is at least one full screen tall.
                int minimumHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
                expandableSection.setMinimumHeight(minimumHeight);
            }
            else {
                Toast.makeText(context, "Custom time is already selected", Toast.LENGTH_SHORT).show();

            }
            rememberViews(this, timerC,tvC,ivC);

        });
        // Final button logic
        createTimerBtn.setOnClickListener(v -> {
            Log.e("clicked", "1");
            // Stays -10 for the infinite choice (index 0), and this value is sent as is.
            Long timeInMilliSecond=-10L;
            int hour = 0;
            int min =0;
            if (selectedIndex != 0) {
                if (selectedIndex == 1) {
                    timeInMilliSecond=MIN_30_TIME_IN_MSEC;
                    min=30;

                } else if (selectedIndex ==DisplayConstants.hourIndex) {
                    timeInMilliSecond=ONE_HOUR_TIME_IN_MSEC ;
                    hour=1;
                } else if (selectedIndex == 3) {
                    Log.e("clicked", "3");
                    hour = hour_picker.getValue();
                    min = minuit_picker.getValue();
                    // A custom 0 h 0 min is rejected; the return keeps the sheet open and nothing
                    // is saved.
                    if(hour==0  && min ==0){
                        Toast.makeText(context, "Time can't be 0", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The long constants make the sum long, for example 2 h 15 min gives 7,200,000
                    // + 900,000 = 8,100,000 ms.
                    timeInMilliSecond=hour* ONE_HOUR_TIME_IN_MSEC +min*ONE_MIN_TIME_IN_MSEC;
                    // Saved so that a reopened sheet can refill the pickers in case 3 of the
                    // restore switch.
                    if(isProfileMode){
                        preferenceStore.setProfileHours(hour);
                        preferenceStore.setProfileMinutes(min);
                    }
                    else {
                        preferenceStore.setHours(hour);
                        preferenceStore.setMinutes(min);
                    }
                    Log.e("waiting time",""+timeInMilliSecond);

                }

            }
            // With no selection (-1), OK does nothing and the sheet stays open. Otherwise the type
            // is saved before the listener is called and dismiss runs.
            if (selectedIndex > -1) {
                Log.e("clicked", timeInMilliSecond+"last");
                if(isProfileMode) {
                    preferenceStore.setProfileTimerType(selectedIndex);
                    profileListener.setTheTimeToView(hour, min, timeInMilliSecond);
                }
                else {
                    preferenceStore.setTimerType(selectedIndex);
                    itemClickListener.seTimer(timeInMilliSecond);
                }
                dismiss();
            }
        });
        cancelButton.setOnClickListener(v->{
            dismiss();
        });

    }

    /**
     * Records the row that the next clearSelection call will unstyle.
     */
    private void storeViews( ConstraintLayout layout,TextView titleView,ImageView iconView){
        this.layout=layout;
        this.titleView=titleView;
        this.iconView=iconView;
    }

    /**
     * Every row gets the same selected icon drawable, whichever timer it stands for.
     */
    private void applySelectedStyle(ConstraintLayout layout,TextView tv,ImageView iv) {
        
        tv.setTextColor(J().getColor(ColorIds.main_color));
        iv.setImageResource(DrawableIds.timer_Infinity_selected);
        layout.setBackgroundResource(DrawableIds.timer_layout_selected);
    }


    private void applyUnselectedStyle(ConstraintLayout layout,TextView tv,ImageView iv) {
        // layout is null until a row has been stored, so clearing with nothing highlighted does
        // nothing.
        if(layout==null){
            return;
        }
        Log.e("not working","unselected");


        tv.setTextColor(J().getColor(ColorIds.TabletBackgroundColor));
        iv.setImageResource(DrawableIds.timer_Infinity_unSelected);
        layout.setBackgroundResource(DrawableIds.timer_layout_unSelected);
        }

    private CountDownTimer countDownTimer;

    private void startCountdown(TextView countdownTextView) {
        // Read the stored end time
        long endTime = preferenceStore.getTimerEnd();
        // A negative stored end time hides the countdown text.
        if (endTime<0){
            countdownTextView.setVisibility(View.GONE);
            return;
        }
        // Remaining time is the stored end time minus the current wall-clock time.
        long remainingTimeInMillis =endTime- System.currentTimeMillis();

        // Ticks every 1,000 ms until it finishes or onDetach cancels it.
        countDownTimer = new CountDownTimer(remainingTimeInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Calculate hours, minutes, and seconds
                long hours = millisUntilFinished / (1000 * 60 * 60);
                long minutes = (millisUntilFinished / (1000 * 60)) % 60;
                long seconds = (millisUntilFinished / 1000) % 60;

                // Update the text on the TextView
                String timeFormatted = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                countdownTextView.setText(timeFormatted);
            }

            @Override
            public void onFinish() {
                // The final tick may not reach zero, so the end is written out here.
                countdownTextView.setText("00:00:00");
            }
        }.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        TabletDetector tabletDetector =new TabletDetector();
        boolean isTablet = tabletDetector.isTablet(context);
        boolean isLargeTablet = tabletDetector.isLargeTablet(context);
        if (isTablet ||isLargeTablet) {
            com.google.android.material.bottomsheet.BottomSheetDialog dialog = (com.google.android.material.bottomsheet.BottomSheetDialog) getDialog();
            if (dialog != null) {
                FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    bottomSheet.setBackgroundResource(android.R.color.transparent);
                    ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    bottomSheet.setLayoutParams(layoutParams);

                    // Same rule as the colour sheet: isTablet wins and gets 180-pixel padding, and
                    // large-tablet-only devices get 340.
                    if(isTablet) {
                    bottomSheet.setPadding(180, 0, 180, 0);
                    Log.e("Tablet", "7");
                    }
                    else {
                        bottomSheet.setPadding(340, 0, 340, 0);
                        Log.e("Tablet", "7");

                 }
                }
            }
        }
    }
    /**
     * Static forwarders to private members, called from the click lambdas in onViewCreated.
     */
    static void highlightSelection(TimerBottomDialogFragment dialog, ConstraintLayout layout,TextView tv,ImageView iv){
        dialog.applySelectedStyle(layout,tv,iv);

    }

    static void clearSelection(TimerBottomDialogFragment dialog, ConstraintLayout layout,TextView tv,ImageView iv){
        dialog.applyUnselectedStyle(layout,tv,iv);
    }

    static void rememberViews(TimerBottomDialogFragment dialog, ConstraintLayout layout,TextView tv,ImageView iv){
        dialog.storeViews(layout,tv,iv);
    }

    /**
     * Returns the dialog kept in onCreateDialog; it is null before that runs.
     */
    static com.google.android.material.bottomsheet.BottomSheetDialog getBottomSheetDialog(TimerBottomDialogFragment dialog){
        return dialog.bottomSheetDialog;

    }
    static ItemClickListener getListener(TimerBottomDialogFragment dialog){
        return dialog.itemClickListener;
    }
    static SettingsStore getPreferences(TimerBottomDialogFragment dialog){
        return dialog.preferenceStore;
    }
    static int getSelectedIndex(TimerBottomDialogFragment dialog){
        return dialog.selectedIndex;
    }

    /**
     * Changes the choice without any restyling; the row styles and remembered views stay as they
     * were.
     */
    static void setSelectedIndex(TimerBottomDialogFragment dialog,int index){
        dialog. selectedIndex=index;
    }
    private ItemClickListener itemClickListener;
    static Context getContext(TimerBottomDialogFragment dialog){
        return dialog.context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        itemClickListener = null; // Clear the listener reference
        // countDownTimer is null when no countdown started, as in profile mode or when the stored
        // type is 0. Cancelling stops ticks after the view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

    }
}
