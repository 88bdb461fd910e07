/*
 * Shows a bottom sheet with a RecyclerView of colours, an OK button that closes the sheet and a
 * create-page text that opens a ColorPickerDialog seeded from SettingsStore. The ColorAdapter gets
 * the host's ItemClickListener directly, so colour taps go straight to the activity and not
 * through this fragment. onAttach must run before the views are built, because it supplies the
 * context, store and listener that onViewCreated, the picker and refreshAdapter use. On tablets,
 * onStart widens the sheet to full width and pads its sides.
 */
package com.melrovo.light.TableLamp;

import resources.ViewIds;
import resources.LayoutIds;

import prefs.SettingsStore;

import utils.TabletDetector;
import utils.DisplayConstants;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovo.light.TableLamp.colorpicker.ColorPickerDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ColorBottomDialogFragment extends BottomSheetDialogFragment {
    ConstraintLayout layout = null;
    TextView titleView = null;
    ImageView iconView = null;
    private final int selectedIndex = -1;
    private Context context;
    private SettingsStore preferenceStore;


    private RecyclerView colorRecycler;

    /**
     * The host activity, cast in onAttach, passed to each new ColorAdapter and set back to null in
     * onDetach.
     */
    private ItemClickListener itemClickListener;

    public static ColorBottomDialogFragment newInstance() {
        return new ColorBottomDialogFragment();
    }

    /**
     * Seeds the picker with the stored colour and marks as selected the palette entry for the
     * stored colour index. The cast in show means the host must be a MainActivity, or a
     * ClassCastException is thrown.
     */
    private void showColorPicker() {
        ColorPickerDialog.ColorPickerBuilder builder = ColorPickerDialog.builder()
                .color(preferenceStore.getColor());
        int colorIndex = preferenceStore.getColorIndex();
        // Wraps a non-negative stored index into the palette; if colorCount were 8, a stored index
        // of 10 would pick entry 2.
        int index=colorIndex%DisplayConstants.colorCount;
        builder.selectedColor(preferenceStore.getColorAt(index)).show((MainActivity)context);
    }

    // Container Activity must implement this interface
    public interface ItemClickListener {
        void onPageSelected(int index);
    }

    @Override
    public void onAttach(Context context) {

        // The store and context are set before super.onAttach. The check below throws a
        // RuntimeException for any host that does not implement ItemClickListener, so the sheet
        // can only attach to such hosts.
        preferenceStore = SettingsStore.getInstance(context);
        this.context=context;
        super.onAttach(context);

        // Ensure the activity implements the interface
        if (context instanceof ItemClickListener) {
            itemClickListener = (ItemClickListener) context;
        } else {
            throw new RuntimeException(context + " must implement ItemClickListener");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // dialog itself.
        return inflater.inflate(LayoutIds.color_bottom_sheet, container, false);

    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Find views
         AppCompatButton ok = view.findViewById(ViewIds.ok_btn);

        TextView createPage = view.findViewById(ViewIds.create_page);


        colorRecycler = view.findViewById(ViewIds.colors);


        // Set up RecyclerView
        ColorAdapter colorAdapters = new ColorAdapter(context, itemClickListener);
        // A new adapter with the current listener; refreshAdapter repeats these same two steps
        // later.
        colorRecycler.setAdapter(colorAdapters);


        int currentPosition = preferenceStore.getCurrentItem();
        Log.e("currentitem",""+currentPosition);
        // Wraps the current item into the palette range in the same way as showColorPicker.
        int index= currentPosition%DisplayConstants.colorCount ;
        preferenceStore.getColorAt(index);
        // Set up listeners


        createPage.setOnClickListener(v -> ColorBottomDialogFragment.openColorPicker(this));

        ok.setOnClickListener(v -> {
            // Handle OK button click
             dismiss();
        });
    }

    /**
     * Static bridge so the lambda reaches the private showColorPicker through the instance.
     */
    static void openColorPicker(ColorBottomDialogFragment colorBottomDialogFragment) {
        colorBottomDialogFragment.showColorPicker();
    }

    /**
     * Swaps in a new ColorAdapter with the current listener. Call it only after onViewCreated has
     * assigned colorRecycler, because before that the field is null.
     */
    public void refreshAdapter() {
        ColorAdapter colorAdapters = new ColorAdapter(context, itemClickListener);
        colorRecycler.setAdapter(colorAdapters);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        itemClickListener = null; // Clear the listener reference
    }
    @Override
    public void onStart() {
        super.onStart();
        TabletDetector tabletDetector =new TabletDetector();
        boolean isTablet = tabletDetector.isTablet(context);
        boolean isLargeTablet = tabletDetector.isLargeTablet(context);
        // Phones keep the default sheet; only tablet-sized screens get restyled.
        if (isTablet ||isLargeTablet) {
            com.google.android.material.bottomsheet.BottomSheetDialog dialog = (com.google.android.material.bottomsheet.BottomSheetDialog) getDialog();
            if (dialog != null) {
                FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    bottomSheet.setBackgroundResource(android.R.color.transparent);
                    ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    bottomSheet.setLayoutParams(layoutParams);

                    // isTablet is tested first, so a device that reports both gets 180-pixel side
                    // padding; 340 applies only when just isLargeTablet is true.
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


}
