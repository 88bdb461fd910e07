/*
 * Shows a bottom sheet where the user switches automatic transitions on or off and steps a
 * transition time in whole seconds, then confirms or closes. The static factories store the
 * starting seconds, the profile flag and, for profiles, a listener in static fields before the
 * fragment is built. onAttach must run before onViewCreated, because it sets the settings store
 * and context that the view setup reads. On confirm, profile mode saves the seconds and passes
 * them to the profile listener. Otherwise the switch state is saved as transition mode 1 or 0, a
 * toast is shown, and seconds and switch state go to the hosting context.
 */
package com.melrovo.light.TableLamp.more;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import settings.SettingsStore;

import device.TabletDetector;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import net.cachapa.expandablelayout.ExpandableLayout;

public class AutoTransitionBottomDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener
{
    /**
     * Callback the hosting context must implement, since onAttach throws otherwise; outside
     * profile mode it receives the seconds and the switch state when confirm is pressed.
     */
    public interface ItemClickListener
    {
        void saveAutoTransitionTime(int time,boolean mode);
    }

    /**
     * Callback used only in profile mode; it receives the seconds on confirm.
     */
    public interface ItemClickListenerForProfile
    {
        void saveAutoTransitionTimeToView(int time);
    }

    private ItemClickListener itemClickListener;
    private SettingsStore settingsStore;
    private final int defaultTime=-1;
    /**
     * Shared by all instances because the factories write it before construction; the plus and
     * minus buttons change it in place, so the value persists across dismissals until the next
     * factory call.
     */
    static int autoTransitionSeconds;
    /**
     * Set only by newInstanceForProfile and read only on confirm in profile mode.
     */
    static ItemClickListenerForProfile profileListener;
    /**
     * Mirrors the switch; read on confirm to choose the saved mode and passed to the host
     * listener.
     */
    private boolean switchChecked=false;
    /**
     * Captured in onAttach; used for string resources, toasts and tablet detection.
     */
    private Context context;
    /**
     * When true, the switch is hidden, the time panel is forced open, and confirm saves only the
     * seconds.
     */
    static boolean profileMode;

    ConstraintLayout constraintLayout=null;
    TextView titleView=null;
    ImageView imageView=null;


    /**
     * Factory for the regular flow; it writes the profile flag and starting seconds into static
     * fields, while the listener comes from the hosting context in onAttach.
     */
    public static AutoTransitionBottomDialogFragment newInstance(boolean profile,int seconds)
    {
        profileMode=profile;
        autoTransitionSeconds=seconds;
        return new AutoTransitionBottomDialogFragment();
    }

    /**
     * Same as newInstance, but also stores the listener that receives the seconds on confirm in
     * profile mode.
     */
    public static AutoTransitionBottomDialogFragment newInstanceForProfile(ItemClickListenerForProfile listenerForProfile,boolean profile,int seconds)
    {
        profileMode=profile;
        autoTransitionSeconds=seconds;
        profileListener=listenerForProfile;
        return new AutoTransitionBottomDialogFragment();
    }



    private BottomSheetDialog dialog;

    /**
     * On small or large tablets, sets the sheet container to the full parent width, clears its
     * background and insets it with side padding, so the visible sheet is narrower than the
     * screen; phones keep the default sheet.
     */
    @Override
    public void onStart() {
        super.onStart();

        TabletDetector tabletDetector = new TabletDetector();

        boolean isSmallTablet = tabletDetector.isSmallTablet(context);
        boolean isLargeTablet = tabletDetector.isLargeTablet(context);


        if (isSmallTablet || isLargeTablet) {
            AppCompatDialog sheetDialog = (BottomSheetDialog) getDialog();
            if (sheetDialog != null) {
                // Looks up the Material bottom sheet container by its library id; nothing changes
                // if it isn't found.
                FrameLayout bottomSheet = (FrameLayout) sheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    bottomSheet.setBackgroundResource(android.R.color.transparent);

                    // Stretch the sheet to full width; side padding narrows it on tablets
                    ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

                    int width;
                    if (isSmallTablet) {
                        width = ViewGroup.LayoutParams.MATCH_PARENT;
                    } else {
                        width = ViewGroup.LayoutParams.MATCH_PARENT;
                    }

                    layoutParams.width = width;
                    bottomSheet.setLayoutParams(layoutParams);


                    if(isSmallTablet)
                    {
                        // setPadding takes raw pixels, 180 per side here and 340 for large
                        // tablets, so the visible margin varies with screen density.
                        bottomSheet.setPadding(180,0,180,0);
                        Log.e("Tablet","7");
                    }
                    else
                    {
                        bottomSheet.setPadding(340,0,340,0);
                        Log.e("Tablet","7");
                    }
                }
            }
        }
    }

    @Override
    public Dialog  onCreateDialog(Bundle savedInstanceState)
    {
        // Lets the superclass build the BottomSheetDialog and keeps a typed reference in the
        // dialog field.
        Dialog dialog1 = super.onCreateDialog(savedInstanceState);
        dialog = (BottomSheetDialog) dialog1;
        return dialog1;
    }



    /**
     * Binds the inflated controls to the static seconds and the stored transition mode, then wires
     * the buttons; it needs settingsStore and context from onAttach.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        AppCompatButton confirmButton=view.findViewById(ViewIds.confirmButton);
        AppCompatButton closeButton=view.findViewById(ViewIds.closeButton);
        SwitchCompat transitionSwitch=view.findViewById(ViewIds.transitionSwitch);
        Button decreaseButton=view.findViewById(ViewIds.decreaseButton);
        ExpandableLayout transitionTimeLayout=view.findViewById(ViewIds.expandableLayout);
        view.findViewById(ViewIds.ignoredView);
        Button increaseButton=view.findViewById(ViewIds.increaseButton);
        Button timeButton=view.findViewById(ViewIds.timeButton);

        // Shows the seconds with an s suffix, so 5 is displayed as 5s.
        timeButton.setText(autoTransitionSeconds+"s");

        // Only mode 1 counts as on; any other stored value leaves the switch off and the time
        // panel in its layout default.
        if(settingsStore.getTransitionMode()==1)
        {
            switchChecked=true;
            transitionSwitch.setChecked(true);
            // The second argument false opens the panel without animation.
            transitionTimeLayout.setExpanded(true, false);

            // thumb icon
            {
                // The switch images are swapped by hand, here and in the change listener, to match
                // the checked state.
                transitionSwitch.setThumbResource(DrawableIds.thumbOn);
                transitionSwitch.setTrackResource(DrawableIds.trackOn);
            }
        }
        else
        {
            switchChecked=false;
            transitionSwitch.setChecked(false);

            // thumb icon
            {
                transitionSwitch.setThumbResource(DrawableIds.thumbOff);
                transitionSwitch.setTrackResource(DrawableIds.trackOff);
            }
        }

        // Runs after the mode check, so in profile mode the panel is open and the switch is hidden
        // whatever mode is stored.
        if(profileMode)
        {
            confirmButton.setText(context.getResources().getString(StringIds.applyLabel));
            transitionSwitch.setVisibility(View.GONE);
            transitionTimeLayout.setExpanded(true,false);
            Log.e("toggle",""+profileMode);
        }

        // Only records the state and updates the images; nothing is saved until confirm.
        transitionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                switchChecked=isChecked;

                // thumb icon
               if (isChecked)
               {
                   transitionSwitch.setThumbResource(DrawableIds.thumbOn);
                   transitionSwitch.setTrackResource(DrawableIds.trackOn);
               }
               else
               {
                   transitionSwitch.setThumbResource(DrawableIds.thumbOff);
                   transitionSwitch.setTrackResource(DrawableIds.trackOff);
               }

            }
        });

        // Returning true consumes the long press, so it does nothing and no click follows it.
        decreaseButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v)
            {
                return true;
            }
        });


        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Keeps a floor of 1 second: at 1 a toast is shown and the value stays; otherwise
                // it is decremented before display, so 3 becomes 2 and shows 2s.
                if(autoTransitionSeconds==1)
                    Toast.makeText(context,"Transition time can't be less than 1 sec",Toast.LENGTH_SHORT).show();
                else
                    timeButton.setText(--autoTransitionSeconds+"s");
            }
        });


        increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // No upper bound; pre-increment means 5 becomes 6 and shows 6s.
                timeButton.setText(++autoTransitionSeconds+"s");
            }
        });


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Profile mode stores the seconds and notifies the profile listener, leaving the
                // transition mode and the host listener untouched.
                if(profileMode)
                {
                    settingsStore.saveTransitionSeconds(autoTransitionSeconds);
                    profileListener.saveAutoTransitionTimeToView(autoTransitionSeconds);
                }
                else
                {
                    if(switchChecked)
                    {
                        // The toast is chosen from the mode stored before this confirm; the new
                        // mode is written only afterwards.
                        if(settingsStore.getTransitionMode()==1)
                            Toast.makeText(context.getApplicationContext(),J().getString(StringIds.transitionOnMessage),Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(context.getApplicationContext(),J().getString(StringIds.transitionOffMessage),Toast.LENGTH_SHORT).show();
                        settingsStore.saveTransitionMode(1);
                    }
                    else
                    {
                        // Any positive stored mode picks the busy message; zero or below picks the
                        // idle one.
                        if(settingsStore.getTransitionMode()>0)
                        {
                            Log.e("abc","abc"+settingsStore.getTransitionMode());
                            Toast.makeText(context.getApplicationContext(),J().getString(StringIds.transitionBusyMessage),Toast.LENGTH_SHORT).show();
                        }
                        else
                            Toast.makeText(context.getApplicationContext(),J().getString(StringIds.transitionIdleMessage),Toast.LENGTH_SHORT).show();

                        settingsStore.saveTransitionMode(0);
                    }

                    // Reports seconds and switch state to the host after the mode has been saved.
                    itemClickListener.saveAutoTransitionTime(autoTransitionSeconds,switchChecked);
                }
                // Closes the sheet in both modes after saving.
                dismiss();
            }
        });
    }

    /**
     * Sets the settings store and context before super.onAttach and requires the host context to
     * implement ItemClickListener, throwing a RuntimeException otherwise, so the sheet can only be
     * attached from such a host.
     */
    @Override
    public void onAttach(@NonNull Context context)
    {
        settingsStore=SettingsStore.getInstance(context);
        this.context =context;
        super.onAttach(context);
        if (context instanceof ItemClickListener)
        {
            itemClickListener = (ItemClickListener) context;
        }
        else
        {
            throw new RuntimeException(context + " must implement ItemClickListener");
        }
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching to the container; the fragment attaches the returned view
        // itself.
        return inflater.inflate(LayoutIds.autoTransitionSheet, container, false);
    }

    /**
     * Only logs the click.
     */
    @Override
    public void onClick(@NonNull View v) {

        Log.e("number","clicked");

    }

    /**
     * Drops the host listener; onAttach sets it again on the next attach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        itemClickListener = null;
    }
}
