/*
 * Declares one callback that receives the position of a picked icon.
 */
package com.melrovo.light.TableLamp.profile;

public interface ProfileiconClickPositionInterface {
     void onIconPicked(int position);
}
