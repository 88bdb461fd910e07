/*
 * Wraps the app's private SharedPreferences file in one process-wide instance with typed setters
 * and getters over fixed keys. Every write goes through one shared Editor: some setters end with
 * apply(), which writes to disk in the background, others with commit(), which writes before
 * returning. Getters read the live SharedPreferences with a per-key default, so a value put by
 * apply() is visible to them at once. Creating the instance also resets the downloading_music
 * entry to -1.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;

import app.constants.DownloadCodes;

/***
 * Handles Shared Preference Data of the App
 * **/
public class PrefsStore {
    /**
     * Set by the first getInstance call and reused for the rest of the process.
     */
    private static PrefsStore INSTANCE;
    private final SharedPreferences prefs;
    /**
     * Created once and shared by every setter; each setter ends with apply() or commit(), which
     * writes whatever this editor holds at that moment.
     */
    private final SharedPreferences.Editor edit;

    private PrefsStore(Context context) {
        // The application context is used so the singleton does not keep the passed-in context,
        // such as an Activity, alive.
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(DownloadCodes.PREFS_NAME, Context.MODE_PRIVATE);
        this.prefs = sharedPreferences;
        this.edit = sharedPreferences.edit();
        // A download runs only in the process that started it, so a row stored by an earlier
        // process is cleared.
        this.edit.putInt("downloading_music", -1);
        this.edit.apply();
    }

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static PrefsStore getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new PrefsStore(context);
        }
        return INSTANCE;
    }

    /**
     * All three parts are put before one apply(), so they reach storage together.
     */
    public void saveTimeValues(int hour, int minute, int second) {
        this.edit.putInt(DownloadCodes.TIME_HOUR_KEY, hour);
        this.edit.putInt(DownloadCodes.TIME_MINUTE_KEY, minute);
        this.edit.putInt(DownloadCodes.TIME_SECOND_KEY, second);
        this.edit.apply();

        Log.e("timeEXp", hour + " : " + minute + " : " + second);
    }

    public void setTimeSetUnsetFromProfileList(boolean isTimeSetUnsetFromProfileList) {
        // commit() writes synchronously on the calling thread; its boolean result is dropped.
        this.edit.putBoolean("TIME_SET_UNSET_FROM_PROFILE_LIST", isTimeSetUnsetFromProfileList).commit();
    }

    public void setOnboardingDone(boolean onboardingDone) {
        this.edit.putBoolean("mykey", onboardingDone).apply();
    }

    public void setCurrentItem(int currentItem) {
        this.edit.putInt("currentItem", currentItem).apply();
    }

    public void setCurrentBrightness(float brightness) {
        this.edit.putFloat("currentbrightness", brightness).apply();
    }

    /**
     * The key is built from soundName, e.g. "Rain" gives "SOUND_PATHRain"; a null soundName gives
     * "SOUND_PATHnull".
     */
    public void setSoundPath(String soundName, String path) {
        this.edit.putString("SOUND_PATH" + soundName, path).commit();
    }

    /**
     * Overwrites slots COLOR_0 to COLOR_6 in one apply(), replacing colours saved earlier through
     * saveColor or setColorSlot.
     */
    public void saveDefaultColors() {
        this.edit.putInt("COLOR_0", Color.parseColor("#ffffff"));
        this.edit.putInt("COLOR_1", Color.parseColor("#01FFFF"));
        this.edit.putInt("COLOR_2", Color.parseColor("#01FF00"));
        this.edit.putInt("COLOR_3", Color.parseColor("#FFFF00"));
        this.edit.putInt("COLOR_4", Color.parseColor("#FF0000"));
        this.edit.putInt("COLOR_5", Color.parseColor("#FF00FF"));
        this.edit.putInt("COLOR_6", Color.parseColor("#0000FF"));
        this.edit.apply();
    }

    public void setProfileDefault(int positon) {
        this.edit.putInt("PROFILE_DEFAULT", positon).commit();
    }

    public void setDownloadAlertShown(boolean downloadAlertShown) {
        this.edit.putBoolean("DOWNLOAD_ALERT_SHOWN", downloadAlertShown).commit();
    }

    public void setRewardTokenKey(boolean rewardTokenKey) {
        this.edit.putBoolean("reward_token_key", rewardTokenKey).apply();
    }

    public void setTimerRadioButton(int id) {
        this.edit.putInt("TIMER_RADIO_BUTTON", id).commit();
    }

    /**
     * Read back by getDownloadingMusic, where -1 means no download; each new instance resets it to
     * -1.
     */
    public void setDownloadingMusic(int pos) {
        this.edit.putInt("downloading_music", pos).commit();
    }

    public void setPreviousActiveProfilePosition(int position) {
        this.edit.putInt("previous_active_profile_position", position).commit();
    }

    public void saveColor(int slot, int color) {
        this.edit.putInt("COLOR_" + slot, color).apply();
    }

    /**
     * Keeps the count from going below zero: 3 becomes 2, while 0 is left as it is and nothing is
     * written.
     */
    public void decrementBookmarkCount() {
        if (getBookmarkCount() > 0) {
            this.edit.putInt("bookmarkCount", getBookmarkCount() - 1).commit();
        }
    }

    public int getBookmarkCount() {
        return this.prefs.getInt("bookmarkCount", 0);
    }

    /**
     * Returns a boxed Float; the default 0.25 applies until setCurrentBrightness stores a value.
     */
    public Float getCurrentBrightness() {
        return this.prefs.getFloat("currentbrightness", 0.25f);
    }

    /**
     * Reads the key that saveColor, setColorSlot and saveDefaultColors write; a slot never saved
     * reads as 0.
     */
    public int getColor(int slot) {
        return this.prefs.getInt("COLOR_" + slot, 0);
    }

    public boolean getColorFlag() {
        return this.prefs.getBoolean("colorflag", false);
    }

    public int getProfileDefault() {
        return this.prefs.getInt("PROFILE_DEFAULT", -1);
    }

    public int getDownloadingMusic() {
        return this.prefs.getInt("downloading_music", -1);
    }

    public int getPreviousActiveProfilePosition() {
        return this.prefs.getInt("previous_active_profile_position", -1);
    }

    public boolean getRewardTokenKey() {
        return this.prefs.getBoolean("reward_token_key", false);
    }

    public int getRunningProfileNumber() {
        return this.prefs.getInt("RUNNING_PROFILE_NUMBER", -1);
    }

    public String getSelectedLanguage() {
        return this.prefs.getString("selectedLanguage", "en");
    }

    public String getSoundPath(String soundName) {
        // Returns null when no path was saved for this sound.
        return this.prefs.getString("SOUND_PATH" + soundName, null);
    }

    /**
     * Reads any int key with -1 as default, e.g. getIntByKey("RUNNING_PROFILE_NUMBER") matches
     * getRunningProfileNumber(); a key holding a non-int value makes SharedPreferences throw
     * ClassCastException.
     */
    public int getIntByKey(String key) {
        return this.prefs.getInt(key, -1);
    }

    public int getTimerRadioButton() {
        return this.prefs.getInt("TIMER_RADIO_BUTTON", 0);
    }

    public boolean isTimeSetUnsetFromProfileList() {
        return this.prefs.getBoolean("TIME_SET_UNSET_FROM_PROFILE_LIST", false);
    }

    public boolean isOnboardingDone() {
        return this.prefs.getBoolean("mykey", false);
    }

    public int getCurrentItem() {
        // Falls back to DownloadCodes.DEFAULT_CURRENT_ITEM until setCurrentItem stores a value.
        return this.prefs.getInt("currentItem", DownloadCodes.DEFAULT_CURRENT_ITEM);
    }

    public void incrementBookmarkCount() {
        // Adds one to the stored count, starting from 0 when none is stored, and commits before
        // returning.
        this.edit.putInt("bookmarkCount", getBookmarkCount() + 1).commit();
    }

    public boolean isDownloadAlertShown() {
        return this.prefs.getBoolean("DOWNLOAD_ALERT_SHOWN", false);
    }

    public void setColorSlot(int slot, int color) {
        this.edit.putInt("COLOR_" + slot, color).apply();
    }

    public void setColorFlag(boolean flag) {
        this.edit.putBoolean("colorflag", flag).apply();
    }

    public void setFirebaseRegistrationToken(String firebaseRegistrationToken) {
        this.edit.putString("firebaseRegistrationTokenKey", firebaseRegistrationToken).apply();
    }

    public void setLitesTokenUploaded(boolean uploaded) {
        this.edit.putBoolean("LITES_IS_TOKEN_UPLOADED", uploaded).commit();
    }

    public void setRunningProfileNumber(int runningProfileNumber) {
        this.edit.putInt("RUNNING_PROFILE_NUMBER", runningProfileNumber).commit();
    }

    public void setTimerStopped(boolean stopped) {
        this.edit.putBoolean("TIMER_STOPPED", stopped).commit();
    }

    public boolean isTimerStopped() {
        return this.prefs.getBoolean("TIMER_STOPPED", false);
    }

    public void setProfileChanged(boolean changed) {
        this.edit.putBoolean("PROFILE_CHANGED", changed).commit();
    }

    /**
     * The colour the picker opens with: the stored colour of the saved page's slot.
     */
    public int getPickerColor() {
        // Maps the page index onto a colour slot by remainder, so pages COLOR_SLOTS apart share a
        // slot; a negative index keeps its sign under Java's %, e.g. -1 gives key COLOR_-1, which
        // reads as 0 unless something stored it.
        return getColor(getCurrentItem() % DownloadCodes.COLOR_SLOTS);
    }
}
