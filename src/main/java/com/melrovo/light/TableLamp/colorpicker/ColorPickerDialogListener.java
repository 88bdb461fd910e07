/*
 * Callback for a colour picker dialog, keyed by dialog id, for a chosen colour or a dismissal.
 */
package com.melrovo.light.TableLamp.colorpicker;

public interface ColorPickerDialogListener {
  void onColorSelected(int dialogId, int color);

  void onDialogDismissed(int dialogId);
}
