/*
 * Room entity for table ProfileModel that holds one saved profile, each field in its own named
 * column. The constructor fills every column but the key. Only the id, name and icon index have
 * setters, so brightness, timer, music, colour and slot stay as built. When a profile starts, its
 * colour is written into the slot given by preset.
 */
package model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A saved profile of table ProfileModel: the colour page, brightness, timer and music it starts.
 */
@Entity(tableName = "ProfileModel")
public class Profile {
    /**
     * Room assigns this on insert because of autoGenerate; it is 0 on a freshly built profile.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "profileid")
    private int id;

    /**
     * Kept as an int flag rather than a boolean; MainActivityTest builds its launch profile with 1
     * here.
     */
    @ColumnInfo(name = "is_default")
    private int isDefault;

    @ColumnInfo(name = "profile_title")
    private String name;

    /**
     * An index into ProfileIcons' list, not a drawable id, so reordering ICONS changes which icon
     * stored profiles show.
     */
    @ColumnInfo(name = "icon_number")
    private int iconIndex;

    /** Percent, 0-100. */
    @ColumnInfo(name = "brightness_level")
    private int brightness;

    /** "H", "M" or "H:M" as ProfileActivity writes it. */
    @ColumnInfo(name = "time_selected")
    private String timer;

    @ColumnInfo(name = "music_name")
    private String music;

    /**
     * A full ARGB value. MainActivityTest stores 0xFFFF8800 with preset 2 and expects that colour
     * in slot 2 once the profile runs.
     */
    @ColumnInfo(name = "color_code")
    private int color;

    /** The colour page (slot) the profile shows. */
    @ColumnInfo(name = "color_preset_code")
    private int preset;

    /**
     * The argument order differs from the field order: isDefault comes second, after name, and
     * both are ints next to iconIndex, so swapped arguments still compile.
     */
    public Profile(String name, int isDefault, int iconIndex, int brightness, String timer, String music, int color, int preset) {
        this.name = name;
        this.isDefault = isDefault;
        this.iconIndex = iconIndex;
        this.brightness = brightness;
        this.timer = timer;
        this.music = music;
        this.color = color;
        this.preset = preset;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconIndex() {
        return iconIndex;
    }

    public void setIconIndex(int iconIndex) {
        this.iconIndex = iconIndex;
    }

    public int getBrightness() {
        return brightness;
    }

    public String getTimer() {
        return timer;
    }

    public String getMusic() {
        return music;
    }

    public int getColor() {
        return color;
    }

    public int getPreset() {
        return preset;
    }
}
