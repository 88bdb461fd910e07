/*
 * Builds the fixed list of ten sounds from string and drawable resources. The list order is the
 * row order MusicAdapter uses, so the first five entries are the free rows.
 */
package music;

import android.content.res.Resources;

import com.melrovo.light.TableLamp.R;

import java.util.ArrayList;

public class MusicItemFactory {
    /**
     * Kept as a field, so calling loadItems twice on one factory appends a second copy of all ten.
     * MusicAdapter uses a new factory each time.
     */
    private final ArrayList<MusicItem> items = new ArrayList<>();

    /**
     * Returns the field list itself, not a copy. The three lullabies share one icon.
     */
    public ArrayList<MusicItem> loadItems(Resources resources) {
        items.add(new MusicItem(resources.getString(R.string.night_forest),R.drawable.ic_night_in_forest,null));
        items.add(new MusicItem(resources.getString(R.string.wave),R.drawable.ic_wave, null));
        items.add(new MusicItem(resources.getString(R.string.rain_thunder),R.drawable.ic_rain_and_thunder,null));
        items.add(new MusicItem(resources.getString(R.string.rain),R.drawable.ic_rain, null));
        items.add(new MusicItem(resources.getString(R.string.lullaby1),R.drawable.ic_lullaby, null) );
        items.add(new MusicItem(resources.getString(R.string.lullaby2),R.drawable.ic_lullaby, null));
        items.add(new MusicItem(resources.getString(R.string.lullaby3),R.drawable.ic_lullaby, null));
        items.add(new MusicItem(resources.getString(R.string.brook),R.drawable.ic_brook, null));
        items.add(new MusicItem(resources.getString(R.string.chimes),R.drawable.ic_chimes, null));
        items.add(new MusicItem(resources.getString(R.string.bird),R.drawable.ic_bird_singing, null));

        return items;
    }
}
