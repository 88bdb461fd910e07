/*
 * Shows a bottom sheet form for building a new lighting profile and saving it through
 * ProfileRepository. onAttach prepares settings, context and repository before any view exists,
 * and onViewCreated resets the shared settings to defaults, then wires every control. The timer,
 * music and auto-transition pickers open as separate sheets and report back through the three
 * callback interfaces, filling timeLabel, selectedMusicName and autoTransitionTime. The create
 * button reads those fields with the brightness and stored color and inserts one Profile.
 * Dismissing clears the auto-transition flag that a chosen transition sets.
 */
package com.melrovo.light.TableLamp.profile;

import res.ViewIds;
import res.LayoutIds;
import res.StringIds;

import data.ProfileRepository;
import data.Profile;

import util.TabletDetector;
import util.DisplayConstants;

import settings.SettingsStore;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovo.light.TableLamp.TimerBottomDialogFragment;
import com.melrovo.light.TableLamp.more.AutoTransitionBottomDialogFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class CreateProfileBottomDialogFragment extends BottomSheetDialogFragment implements TimerBottomDialogFragment.ItemClickListenerForProfile, AutoTransitionBottomDialogFragment.ItemClickListenerForProfile, SelectMusicBottomDialogFragment.ItemClickListenerForProfile {
    /**
     * Static fields, written only by newInstance, so every instance reads the values from the most
     * recent newInstance call rather than from its own arguments.
     */
    static boolean canDownloadMusic;
    static boolean isEditMode;
    ConstraintLayout containerLayout = null;
    TextView titleView = null;
    ImageView iconView = null;
    /**
     * Passed on unchanged to SelectMusicBottomDialogFragment when the music picker opens.
     */
    static MusicAdapterBottomSheetForProfile.MusicDownLoadInterfaceForProfile musicDownloadListener;
    private BottomSheetDialog dialog;
    private SettingsStore settings;
    /**
     * Starts as the default-time string in onViewCreated, is replaced by the timer callback, and
     * is saved into the profile as text.
     */
    private String timeLabel;
    private int selectedMusicIndex;
    private final int noSelection = -1;
    private String selectedMusicName;
    /**
     * Stays 0 unless the auto-transition picker reports a value; saved into the profile as
     * seconds.
     */
    private int autoTransitionTime = 0;
    private ProfileRepository profileRepository;
    private Application application;
    private TextView autoTransitionTextView, musicNameTextView;
    private TextView timeTextView;
    private Context context;
    private RecyclerView colorRecyclerView;
    private ItemClickListener itemClickListener;

    /**
     * Must be used instead of the constructor, because the three values are kept in static fields
     * that the click handlers read later, not in fragment arguments.
     */
    public static CreateProfileBottomDialogFragment newInstance(MusicAdapterBottomSheetForProfile.MusicDownLoadInterfaceForProfile musicDownLoadInterface, boolean canDownload, boolean isEdit) {
        // Pass values to the dialog fragment
        canDownloadMusic = canDownload;
        musicDownloadListener = musicDownLoadInterface;
        isEditMode = isEdit;
        return new CreateProfileBottomDialogFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // context is set in onAttach, which runs before onStart, so it is available for the tablet
        // checks here.
        TabletDetector tabletDetector = new TabletDetector();
        boolean isTabletDevice = tabletDetector.isTablet(context);
        boolean isLargeTabletDevice = tabletDetector.isLargeTablet(context);

        if (isTabletDevice || isLargeTabletDevice) {
            // Get the BottomSheetDialog
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) getDialog();
            if (bottomSheetDialog == null) return;
            // Find the container view *inside* the dialog
            FrameLayout bottomSheet = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet == null) return;
            // Set width = MATCH_PARENT
            bottomSheet.setBackgroundResource(android.R.color.transparent);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

            bottomSheet.setLayoutParams(layoutParams);
            // setPadding takes pixels, so the side margins are 180 on tablets and 340 on large
            // tablets regardless of screen density.
            if (isTabletDevice) {
                bottomSheet.setPadding(180, 0, 180, 0);
                Log.e("Tablet", "7");
            } else {
                bottomSheet.setPadding(340, 0, 340, 0);
                Log.e("Tablet", "7");
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the Dialog from super and store it in the variable
        dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Resetting these settings means each opening of the form starts from the same timer,
        // music, transition and light-mode state, whatever a previous screen left behind.
        super.onViewCreated(view, savedInstanceState);
        // Set the default/standard values to settings
        settings.setTimerState(0);
        settings.setMusicState(0);
        settings.setTransitionState(0);
        settings.setLightMode(1);
        settings.setAutoTransitionEnabled(false);
        // Set the default time
        timeLabel = J().getString(StringIds.defaultTime);
        // Expand the bottom sheet
        final BottomSheetBehavior<?> parentBehavior = BottomSheetBehavior.from((View) view.getParent());
        parentBehavior.setState(com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED);
        // Get all the views from the XML file
        AppCompatButton discardFloatingButton = view.findViewById(ViewIds.discardButton), createFloatingButton = view.findViewById(ViewIds.createProfileButton);
        autoTransitionTextView = view.findViewById(ViewIds.autoTransitionText);
        SeekBar brightnessSeekBar = view.findViewById(ViewIds.brightnessSeekBar);
        TextView brightnessPercentageTextView = view.findViewById(ViewIds.brightnessPercentText);
        EditText profileNameEditText = view.findViewById(ViewIds.profileNameEdit);
        ConstraintLayout selectTimeContainer = view.findViewById(ViewIds.selectTimeContainer), selectMusicContainer = view.findViewById(ViewIds.selectMusicContainer), autoTransitionContainer = view.findViewById(ViewIds.autoTransitionContainer);
        musicNameTextView = view.findViewById(ViewIds.musicNameText);
        timeTextView = view.findViewById(ViewIds.timeText);
        // Set the color recycler view adapter
        colorRecyclerView = view.findViewById(ViewIds.colorRecyclerView);
        // The color list is built from context and settings, so it must be set up after onAttach
        // has stored context.
        com.melrovo.light.TableLamp.ColorAdapter colorAdapter = new com.melrovo.light.TableLamp.ColorAdapter(context);
        colorRecyclerView.setAdapter(colorAdapter);
        // Keyboard done closes the keyboard
        profileNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The keyboard's Done button was pressed, so hide the keyboard
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(profileNameEditText.getWindowToken(), 0);
                    }
                    return true; // Return true to indicate that the event has been handled
                }
                return false; // Return false for other actions
            }
        });
        // Set the on click listeners to the containers and buttons
        selectTimeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each picker receives this fragment as its listener, so its result comes back
                // through setTheTimeToView, setTheSelectedMusic or saveAutoTransitionTimeToView.
                TimerBottomDialogFragment timerDialog = TimerBottomDialogFragment.newInstanceForProfile(true, CreateProfileBottomDialogFragment.this);
                timerDialog.show(o(), "TimerBottomDialog");
            }
        });
        selectMusicContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectMusicBottomDialogFragment dialogFragment = SelectMusicBottomDialogFragment.newInstance(musicDownloadListener, CreateProfileBottomDialogFragment.this, canDownloadMusic, isEditMode);
                dialogFragment.show(o(), "SelectMusicBottomDialogFragment");
            }
        });
        autoTransitionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is seeded from the stored settings value, not from
                // autoTransitionTime, so it shows the last saved time rather than one chosen in
                // this form.
                AutoTransitionBottomDialogFragment autoTransitionDialogFragment = AutoTransitionBottomDialogFragment.newInstanceForProfile(CreateProfileBottomDialogFragment.this, true, settings.getAutoTransitionTime());
                autoTransitionDialogFragment.show(o(), "AutoTransitionDialofFragment");

            }
        });
        // Get the brightness percentage and set it to the text view
        int brightnessPercent = (int) (settings.getBrightness() * 100);
        brightnessSeekBar.setProgress(brightnessPercent);
        brightnessPercentageTextView.setText(brightnessPercent + "%");

        // Listen to the seek bar change event and set the value to corresponding text view
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brightnessPercentageTextView.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Cancel the Dialog
        discardFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Creates the new profile and close the dialog
        createFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String profileName = profileNameEditText.getText().toString();
                // Only an empty name is rejected; a name of spaces alone passes and is saved.
                if (TextUtils.isEmpty(profileNameEditText.getText())) {
                    Toast.makeText(context, "Please insert a profile name", Toast.LENGTH_SHORT).show();
                } else {
                    // The profile stores the seek bar's progress, not the fractional brightness
                    // kept in settings.
                    int brightness = brightnessSeekBar.getProgress();
                    int colorIndex = settings.getColorIndex();
                    // The modulo keeps the lookup inside the color table; for example with a
                    // colorCount of 8, an index of 9 reads entry 1 while the raw index 9 is still
                    // saved.
                    int color = settings.getColor(colorIndex % DisplayConstants.colorCount);
                    // Masking keeps the low 24 bits, so a color of 0xFFFF8800 logs as "#FF8800".
                    Log.e("MyColor", String.format("#%06X", (0xFFFFFF & color)) + "," + colorIndex + " , " + color);
                    Profile profile = new Profile(profileName, 0, 0, brightness, timeLabel, selectedMusicName, color, colorIndex, autoTransitionTime);
                    profileRepository.insert(profile);
                    // Closing the sheet here runs onDismiss, which turns the auto-transition flag
                    // off again.
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        // Store Settings
        settings = SettingsStore.getInstance(context);
        // Initialize the context
        this.context = context;
        // Initialize the application and Repository
        application = (Application) context.getApplicationContext();
        profileRepository = new ProfileRepository(application);

        super.onAttach(context);
        // The hosting Context must implement ItemClickListener; any other host makes attaching
        // fail with a RuntimeException.
        if (!(context instanceof ItemClickListener)) {
            throw new RuntimeException(context.toString() + " must implement ItemClickListener");
        }
        itemClickListener = (ItemClickListener) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.createProfileDialog, container, false);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Undoes the flag that saveAutoTransitionTimeToView turns on, so it does not stay set
        // after the form closes, whether by discard or by create.
        settings.setAutoTransitionEnabled(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host so the fragment no longer points at it once detached.
        itemClickListener = null;
    }

    @Override
    public void setTheTimeToView(int hour, int minutes, Long timeInMilliSecond) {
        // Set the selected timer to the TextView
        timeLabel = hour + ":" + minutes;
        timeTextView.setText(timeLabel + " H");
        // -10 marks "no timer" and replaces the label just set. timeInMilliSecond is unboxed for
        // the comparison, so a null value throws.
        if (timeInMilliSecond == -10) {
            timeLabel = context.getString(StringIds.noTimer);
            timeTextView.setText(timeLabel);
        }
    }

    @Override
    public void setTheSelectedMusic(int position, String selectedMusicName) {
        // Set the selectedMusic Index
        selectedMusicIndex = position;
        this.selectedMusicName = selectedMusicName;
        musicNameTextView.setText(selectedMusicName);
    }

    @Override
    public void saveAutoTransitionTimeToView(int valueSeconds) {
        // Add the seconds to the text view and update the color recycler view
        autoTransitionTime = valueSeconds;
        autoTransitionTextView.setText(autoTransitionTime + " Sec");
        colorRecyclerView.setAlpha(DisplayConstants.dimmedAlpha);
        settings.setAutoTransitionEnabled(true);
        // A fresh ColorAdapter replaces the current one so the list is rebuilt after the flag has
        // been set.
        com.melrovo.light.TableLamp.ColorAdapter colorAdapter = new com.melrovo.light.TableLamp.ColorAdapter(context);
        colorRecyclerView.setAdapter(colorAdapter);
    }

    /**
     * onAttach requires the hosting Context to implement this interface; the reference is held
     * from attach until detach.
     */
    public interface ItemClickListener {
        void createProfile(Long lon);
    }
}
