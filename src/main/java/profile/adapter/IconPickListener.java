package profile.adapter;

import com.melrovo.light.TableLamp.profile.ProfileiconClickPositionInterface;

/**
 * The icon grids' name for ProfileiconClickPositionInterface: it receives the picked icon's index.
 */
public interface IconPickListener extends ProfileiconClickPositionInterface {
}
