package com.melrovo.light.TableLamp.colorpicker;

/**
 * The model class for the Color Picker
 */
public class ColorPickerItem {
    String label;

    /**
     * Package-private, so items can only be created from within the colorpicker package.
     */
    ColorPickerItem(String label) {
        this.label = label;
    }
}
