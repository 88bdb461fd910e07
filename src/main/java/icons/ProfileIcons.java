package icons;

import com.melrovo.light.TableLamp.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The profile icons. A profile stores its icon's index in this list, and the icon grids show the
 * list in this order.
 */
public class ProfileIcons {
    private static final int[] ICONS = {R.drawable.ic_profile_reading, R.drawable.ic_profile_sleep,
            R.drawable.ic_profile_relax, R.drawable.ic_profile_work, R.drawable.ic_profile_night,
            R.drawable.ic_profile_party, R.drawable.ic_profile_focus, R.drawable.ic_profile_home};

    public ArrayList<Integer> getIconList() {
        ArrayList<Integer> list = new ArrayList<>();
        for (int icon : ICONS) list.add(icon);
        return list;
    }

    public HashMap<Integer, Integer> getIconMap() {
        HashMap<Integer, Integer> map = new HashMap<>();
        for (int i = 0; i < ICONS.length; i++) map.put(i, ICONS[i]);
        return map;
    }
}
