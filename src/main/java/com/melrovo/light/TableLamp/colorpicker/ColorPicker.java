/*
 * Build a picker with create, optionally set colours with withColor and withTheme, then call show
 * with an activity. show inflates the dialog, shows the current colour, adds one tappable swatch
 * for each PRESETS entry to the grid, and wires the listener. A tap reports the colour and then
 * dismisses the dialog, so the dismiss listener fires after a pick too: the activity gets
 * onColorSelected and then onDialogDismissed.
 */
package com.melrovo.light.TableLamp.colorpicker;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;

import androidx.appcompat.app.AlertDialog;

import com.melrovo.light.TableLamp.R;

/**
 * The colour picker dialog: a grid of preset swatches. A tapped swatch is reported to the
 * activity, which must implement ColorPickerDialogListener, as onColorSelected(0, colour); closing
 * the dialog in any way reports onDialogDismissed(0).
 */
public class ColorPicker {

    /**
     * Passed to both callbacks, so a listener can tell this dialog's events apart.
     */
    public static final int DIALOG_ID = 0;

    /**
     * Parsed with Color.parseColor on each show; the same label becomes the swatch's content
     * description.
     */
    private static final ColorPickerItem[] PRESETS = {
            new ColorPickerItem("#FFFFFF"), new ColorPickerItem("#FFF4E0"), new ColorPickerItem("#FFE0B2"),
            new ColorPickerItem("#01FFFF"), new ColorPickerItem("#01FF00"), new ColorPickerItem("#FFFF00"),
            new ColorPickerItem("#FFA500"), new ColorPickerItem("#FF0000"), new ColorPickerItem("#FF00FF"),
            new ColorPickerItem("#8000FF"), new ColorPickerItem("#0000FF"), new ColorPickerItem("#000000")};

    /**
     * Both default to white when withColor or withTheme is not called.
     */
    private int color = Color.WHITE;
    private int theme = Color.WHITE;

    public static ColorPicker create() {
        return new ColorPicker();
    }

    /**
     * The colour the picker opens with, shown above the presets.
     */
    public ColorPicker withColor(int color) {
        this.color = color;
        return this;
    }

    /**
     * The colour of the page behind the picker, which the dialog is tinted with.
     */
    public ColorPicker withTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public void show(Activity activity) {
        // Throws ClassCastException if the activity does not implement ColorPickerDialogListener.
        final ColorPickerDialogListener listener = (ColorPickerDialogListener) activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.color_picker_dialog, null);
        view.setBackgroundColor(theme);
        ((ColorPanelView) view.findViewById(R.id.color_picker_current)).setColor(color);
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.customAlertDialog).setView(view).create();

        GridLayout presets = view.findViewById(R.id.color_picker_presets);
        // Each swatch is 48 dp square with a 4 dp margin on each side, so one grid cell takes 56
        // dp.
        int size = DensityUtils.dpToPx(activity, 48);
        int margin = DensityUtils.dpToPx(activity, 4);
        for (ColorPickerItem item : PRESETS) {
            ColorPanelView swatch = new ColorPanelView(activity, null);
            swatch.setColor(Color.parseColor(item.label));
            swatch.setContentDescription(item.label);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            presets.addView(swatch, params);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the colour back from the tapped swatch, so the reported value is the
                    // one it shows.
                    listener.onColorSelected(DIALOG_ID, ((ColorPanelView) v).getColor());
                    dialog.dismiss();
                }
            });
        }
        // Also runs on back press or an outside tap, so the activity learns of every close.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onDialogDismissed(DIALOG_ID);
            }
        });
        dialog.show();
    }
}
