/*
 * Binds saved profiles into list rows and turns a row tap into starting or stopping that profile.
 * Starting writes the color slot, brightness and running index to prefs, then restarts the timer
 * service from the profile's timer and the music service on the track whose name matches. Prefs
 * are the state shared between bind, the tap handler and the menu actions. The running index, the
 * default index and the last started index are all row positions, so deleting a row shifts them.
 * Change icon, rename and delete go through setupPopupMenu and refuse while the row is running.
 */
package profile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovo.light.TableLamp.R;
import app.prefs.PrefsStore;
import app.constants.DownloadCodes;
import icons.ProfileIcons;
import music.MusicItem;
import music.MusicItemFactory;
import com.melrovo.light.TableLamp.music.MyMusicService;
import music.PlaybackState;
import com.melrovo.light.TableLamp.profile.ProfileActivity;
import model.Profile;
import data.ProfileRepository;
import com.melrovo.light.TableLamp.service.MyTimerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists saved profiles. Tapping a row starts or stops that profile, which sets the color slot and
 * brightness and restarts the timer and music services. The overflow menu edits, deletes or marks
 * the default. This class also receives picks from the icon dialog and holds the last one in
 * iconIndex, which each dialog starts at the profile's own icon, until "change" is pressed.
 */
public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileHolder> implements IconPickListener {
    Context context;
    ProfileRepository repository;
    List<Profile> profiles;
    /**
     * Holds the icon pick between the icon dialog opening and its change button. It is reset to
     * the profile's own index each time the dialog opens and overwritten by onIconPicked.
     */
    int iconIndex;
    private final int noPosition = -1;
    boolean editable;
    /**
     * Check icon of the row tapped last. The next tap draws it unchecked before handling the new
     * row.
     */
    ImageView checkedIcon = null;
    /**
     * Badge view last made visible for the default row. It is hidden first when another row is
     * made default.
     */
    ImageView shownDefaultBadge = null;
    private final PrefsStore prefs;
    /**
     * Read once from prefs in the constructor. Bind uses it to find the holder to reset when
     * another profile starts.
     */
    private int activePosition = -1;
    ProfileHolder pendingHolder = null;
    /**
     * Holder currently drawn as active. A start resets this holder's look before replacing it.
     */
    private ProfileHolder selectedHolder = null;

    /**
     * The context is cast to ProfileActivity elsewhere to read purchase flags, so it must be one.
     * The list is kept by reference and never copied. Bind reads the current default from prefs,
     * which the menu's default changes update.
     */
    public ProfileAdapter(Context context, List<Profile> profiles, ProfileRepository repository, boolean editable) {
        this.context = context;
        this.repository = repository;
        this.profiles = profiles;
        this.editable=editable;
        prefs = PrefsStore.getInstance(this.context.getApplicationContext());
        this.profiles = profiles;
        // The last started row comes from prefs, so bind can find that row's holder before any tap
        // happens in this adapter instance.
        activePosition = prefs.getPreviousActiveProfilePosition();
    }


    @Override
    public ProfileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_profile, parent, false);
        return new ProfileHolder(view);


    }

    /**
     * Row 0 gets a top margin. The last row gets a bottom margin sized to the banner, unless
     * either purchase flag is set. Other rows return without touching their layout params. In a
     * one-row list only the top margin applies, because the first branch wins when 0 is also the
     * last position.
     */
    private void applyItemMargins(ProfileHolder holder, int position) {
        LinearLayout.LayoutParams param;
        int lastPos=   profiles.size()-1;

        if (position == 0) {
            Log.e("top","one");
            param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT

            );

            param.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.music_item_top_margin), 0, 0);
        }

       else if(position==lastPos){
            // With either purchase flag set there is no banner, and the last row keeps its current
            // params.
            if (((ProfileActivity) context).fullAppPurchased || ((ProfileActivity) context).removeAdsPurchased ) {
                return;
                        }else {
                param= new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT

                );

            Resources resource = context.getApplicationContext().getResources();
            DisplayMetrics metrics = resource.getDisplayMetrics();
            // Height in dp is pixels divided by density. For example, 2400 px at density 3 is 800
            // dp, above 720, so the larger banner dimension is used. 1600 px at density 2.5 is 640
            // dp and gets the standard one. At 400 dp or less the params are still applied, with
            // zero margins.
            float screenHeightDp = metrics.heightPixels / metrics.density; // Convert pixels to dp

            // Leave room at the bottom of the last item for the banner
            if (screenHeightDp > 720) {


                param.setMargins(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.smart_banner_height_xxhd));
            } else if (screenHeightDp > 400) {


                param.setMargins(0, 0, 0, context.getResources().getDimensionPixelSize(R.dimen.smart_banner_height));

            }
        }
        } else {
            return;
        }
        holder.rootView.setLayoutParams(param);

    }

    /**
     * Keeps the stored default index pointing at the same profile. With default 3: removing row 1
     * makes it 2, removing row 3 clears it to -1, and removing row 5 leaves it at 3.
     */
    private void adjustDefaultAfterRemoval(int removedPosition) {
        int defaultPos = prefs.getProfileDefault();
        Log.e("default","pos "+removedPosition+" , def "+defaultPos);
        if (removedPosition == defaultPos) {
            prefs.setProfileDefault(-1);

            Log.e("default","profile "+prefs.getProfileDefault());
        } else if (removedPosition < defaultPos) {
            prefs.setProfileDefault(defaultPos - 1);
        }
    }

    /**
     * Tints the row icon's current drawable in place. mutate() keeps the white tint off other
     * drawables made from the same resource, such as the same icon in another row.
     */
    private void tintIconWhite( ProfileHolder holder) {
        Drawable iconDrawable = holder.icon.getDrawable();

        iconDrawable.mutate().setColorFilter(ContextCompat.getColor(context, R.color.white),
                android.graphics.PorterDuff.Mode.SRC_IN);
    }

    /**
     * Accent look for the running row: title text and icon are both tinted. Callers set the
     * background and check icon separately.
     */
    private void highlightActive(ProfileHolder holder) {

        holder.title.setTextColor(ContextCompat.getColor(context, R.color.btn_color));
        Drawable iconDrawable = holder.icon.getDrawable();
        iconDrawable.mutate().setColorFilter(ContextCompat.getColor(context, R.color.btn_color),
                android.graphics.PorterDuff.Mode.SRC_IN);

    }

    /**
     * An empty name shows a toast and leaves the dialog open. Any other text is set on the profile
     * object and saved through the repository before the dialog closes.
     */
    private void showRenameDialog(Profile profile) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.customAlertDialog);
        View alert_layout = LayoutInflater.from(context).inflate(R.layout.rename_profile_alert_dialog, null);

        AlertDialog alertDialog = alert.create();
        alertDialog.setView(alert_layout);
        alertDialog.show();

        EditText editText = alert_layout.findViewById(R.id.profile_rename_edittext);
        TextView cancel = alert_layout.findViewById(R.id.profile_rename_Cancel_btn);
        TextView rename = alert_layout.findViewById(R.id.profile_rename_btn);

        editText.setText(profile.getName());


        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = editText.getText().toString();
                if (name.isEmpty()) {
                    Toast.makeText(context, context.getResources().getString(R.string.please_type_a_name), Toast.LENGTH_SHORT).show();
                } else {
                    profile.setName(name);
                    repository.update(profile);
                    alertDialog.dismiss();
                    Toast.makeText(context, context.getResources().getString(R.string.profile_name_updated), Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * The row click reads the tag, not the image, to choose between start and stop, so both are
     * always set together.
     */
    private void showCheckedIcon( ProfileHolder holder) {
        holder.checkIcon.setTag("checked");
        holder.checkIcon.setImageResource(R.drawable.profile_checked_ic);
    }

    /**
     * Undoes a start. It restores the idle background and colors, stops both services, clears the
     * playing position and the running index to -1, and resets the tag so the next tap on this row
     * starts it again.
     */
    private void stopProfile(Profile profile,  ProfileHolder holder) {
        holder.itemLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.background_music_item));
        Toast.makeText(context.getApplicationContext(),context.getResources().getString(R.string.profile)+" \"" + profile.getName() + "\" "+context.getResources().getString(R.string.stopped), Toast.LENGTH_SHORT).show();
        context.getApplicationContext().stopService(new Intent(context.getApplicationContext(), MyTimerService.class));
        context.getApplicationContext().stopService(new Intent(context.getApplicationContext(), MyMusicService.class));

        holder.title.setTextColor(ContextCompat.getColor(context, R.color.white));
        tintIconWhite(holder);
        PlaybackState.playingPosition=-1;

        prefs.setRunningProfileNumber(-1);
        holder.checkIcon.setTag("unchecked");
        holder.checkIcon.setImageResource(R.drawable.profile_unchecked_ic);
    }

    /**
     * Opens a four-column grid of catalog icons with the profile's current icon highlighted.
     * Cancel leaves the profile untouched. Change saves iconIndex, which is the last pick or the
     * unchanged index if nothing was picked.
     */
    public void showIconDialog(Profile profile) {
        AlertDialog.Builder alert;
        AlertDialog alertDialog;
        View alert_layout;
        TextView cancel, change;
        RecyclerView iconRecyclerView;

        ArrayList<Integer> iconArray;
        alert = new AlertDialog.Builder(context, R.style.customAlertDialog);
        alertDialog = alert.create();
        alert_layout = LayoutInflater.from(context).inflate(R.layout.change_profile_icon_alert_dialog, null);

        alertDialog.setView(alert_layout);
        alertDialog.show();

        cancel = alert_layout.findViewById(R.id.profile_icon_change_cancel);
        change = alert_layout.findViewById(R.id.profile_icon_change);
        iconRecyclerView = alert_layout.findViewById(R.id.profile_icon_changer_recyelerview);
        ProfileIcons catalog = new ProfileIcons();
        iconArray = catalog.getIconList();
        iconRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));

        IconSelectorAdapter adapter = new IconSelectorAdapter(context, iconArray, profile.getIconIndex());
        // Reset on every dialog open, so a pick left over from an earlier dialog or another
        // profile is never saved here.
        iconIndex = profile.getIconIndex();
        // This adapter receives the grid's picks through onIconPicked.
        adapter.setPickListener(this);
        iconRecyclerView.setAdapter(adapter);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                // Saves the value onIconPicked stored last, which is the icon's position in the
                // catalog list.
                profile.setIconIndex(iconIndex);
                repository.update(profile);
                Toast.makeText(context, context.getResources().getString(R.string.icon_changed_successfully), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBindViewHolder(ProfileHolder holder, @SuppressLint("RecyclerView") int position) {
        int icon_id;

        // The click handlers below capture this bind-time position, so they compare prefs against
        // the row index the row had when it was bound.
        Profile profile = profiles.get(position);
        HashMap<Integer, Integer> iconMap;
        ProfileIcons catalog = new ProfileIcons();
        // The profile stores an icon index, and this catalog map turns it into a drawable resource
        // id.
        iconMap = catalog.getIconMap();

        icon_id = iconMap.get(profile.getIconIndex());
        holder.icon.setImageResource(icon_id);

        int color = profile.getColor();

        // Remembers the holder of the last started row, so a later start can reset that row's
        // look.
        if (position == activePosition) {
            selectedHolder = holder;
        }

        // The badge shows only on the default row, and its view is kept for the menu's default
        // toggle.
        if (position == prefs.getProfileDefault()) {
            holder.defaultBadge.setVisibility(View.VISIBLE);
            shownDefaultBadge = holder.defaultBadge;
        } else {
            holder.defaultBadge.setVisibility(View.INVISIBLE);
        }
        // Holders are recycled, so the tag and image are reset on every bind before the running
        // row is marked checked again.
        holder.checkIcon.setTag("unchecked");
        holder.checkIcon.setImageResource(R.drawable.profile_unchecked_ic);

        // The running profile number in prefs is a row index. The matching row gets the active
        // background, the checked icon and the accent color; any other row the idle look.
        if (prefs.getRunningProfileNumber() == position) {
            holder.itemLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.background_active_music));
            showCheckedIcon(holder);
            highlightActive(holder);
        } else {
            holder.itemLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.background_music_item));
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.white));
            tintIconWhite(holder);
        }


        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Draws the previously tapped row's icon unchecked, leaving its tag alone. If this
                // tap is on the running row, the running index is cleared first. That row's tag
                // still says checked, so the stop branch below is taken.
                if (checkedIcon != null) {
                    checkedIcon.setImageResource(R.drawable.profile_unchecked_ic);

                    if (position == prefs.getRunningProfileNumber()) {
                        prefs.setRunningProfileNumber(-1);
                    }

                }

                prefs.setTimeSetUnsetFromProfileList(true);


                // Starts the profile when the row is not tagged checked and is not the running
                // index. For example, with row 0 running and row 2 tapped, row 2 starts and row 0
                // is reset if it is selectedHolder. Tapping row 2 again finds its tag checked and
                // stops it.
                if (holder.checkIcon.getTag().toString().equals("unchecked") && prefs.getRunningProfileNumber() != position) {
                    if (selectedHolder != null) {
                        // Set non-selected holders' background and text to white

                        selectedHolder.itemLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.background_music_item));
                        selectedHolder.title.setTextColor(ContextCompat.getColor(context, R.color.white));
                        tintIconWhite(selectedHolder);
                        selectedHolder.checkIcon.setTag("unchecked");
                        selectedHolder.checkIcon.setImageResource(R.drawable.profile_unchecked_ic);
                        // Cleared only when an earlier holder exists. Starting music below sets it
                        // again when a track matches.
                        PlaybackState.playingPosition=-1;

                    }

                    // Set the current selected holder's background and text to the active style
                    holder.itemLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.background_active_music));
                    selectedHolder = holder;
                    // Saved so the next adapter instance reads it in its constructor.
                    prefs.setPreviousActiveProfilePosition(position);
                    showCheckedIcon(holder);
                    highlightActive(holder);

                    Resources res = context.getResources();
                    String profileStr=res.getString(R.string.profile);
                    String hasStarted=res.getString(R.string.has_started);
                    Toast.makeText(context.getApplicationContext(), profileStr+" \"" + profile.getName() + "\" "+hasStarted, Toast.LENGTH_SHORT).show();
                    // The slot index is the current item modulo the slot count, which keeps a
                    // non-negative item inside the slot range; if there were five slots, item 7
                    // would write slot 2. Brightness goes from percent to a fraction, so 75
                    // becomes 0.75f.
                    prefs.setColorSlot(prefs.getCurrentItem() % DownloadCodes.COLOR_SLOTS, color);
                    prefs.setCurrentBrightness(profile.getBrightness() / 100.0f);

                    // Timer is stored as "hours:minutes"
                    String[] parts = profile.getTimer().split(":");
                    // The old timer stops before the check, so a profile with an infinite timer
                    // leaves no timer running.
                    context.getApplicationContext().stopService(new Intent(context.getApplicationContext(), MyTimerService.class));

                    if (!parts[0].equals(res.getString(R.string.infinite))) {


                        try {
                            prefs.setTimerRadioButton(-5);
                            // Hours and minutes are converted to milliseconds: "2:30" gives
                            // 2*3600000 + 30*60000 = 9000000.
                            long time = Long.parseLong(parts[0]) * 3600000 + Long.parseLong(parts[1]) * 60000;
                            Log.e("pftime", time + "");
                            Intent intent = new Intent(context.getApplicationContext(), MyTimerService.class);
                            intent.putExtra("timerBroadcast", time);
                            intent.putExtra("ignore_toast", true);
                            context.getApplicationContext().startService(intent);
                        } catch (Exception e) {
                            for (int i = 0; i < parts.length; i++) {
                                Log.e("shomoy", parts[i]);
                            }

                        }

                    }

                    // music
                    MusicItemFactory factory = new MusicItemFactory();
                    // Music items are searched in order by name, and the loop index becomes both
                    // the playing position and the service extra. If no name matches, no music
                    // plays, because the service was already stopped.
                    ArrayList<MusicItem> musicItems = factory.loadItems(context.getApplicationContext().getResources());
                    context.getApplicationContext().stopService(new Intent(context.getApplicationContext(), MyMusicService.class));

                    int i = 0;
                    for (MusicItem musicItem : musicItems) {

                        if (musicItem.getName().equals(profile.getMusic())) {
                            Intent musicIntent = new Intent(context.getApplicationContext(), MyMusicService.class);
                            musicIntent.putExtra("music_path", musicItem.getPathId());
                            musicIntent.putExtra("music_position", i);
                            musicIntent.putExtra("TmusicName", musicItem.getName());
                            PlaybackState.controlState = 0;
                            PlaybackState.playingPosition = i;
                            // On Android O and later, startForegroundService is used, which
                            // expects the service to call startForeground shortly after it starts.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.getApplicationContext().startForegroundService(musicIntent);
                            } else {
                                context.getApplicationContext().startService(musicIntent);
                            }
                            break;
                        }
                        i++;
                    }
                    // Records this row as running. Bind, the next tap and the menu all compare
                    // this index against row positions.
                    prefs.setRunningProfileNumber(position);
                } else {
                    stopProfile(profile, holder);
                }

                // Every tap, start or stop, makes this row's check icon the one drawn unchecked on
                // the next tap.
                checkedIcon = holder.checkIcon;
            }
        });
        holder.title.setText(profile.getName());
        holder.brightness.setText(profile.getBrightness() + "%");
        // A timer equal to the infinite string is shown as is. Any other gets an H suffix, so
        // "2:30" shows as "2:30H".
        if (profile.getTimer().equals(context.getResources().getString(R.string.infinite)))
            holder.timer.setText(profile.getTimer());
        else holder.timer.setText(profile.getTimer() + "H");
        holder.music.setText("" + profile.getMusic());
        holder.color.setText(context.getResources().getString(R.string.preset)+profile.getPreset());
        // SRC_ATOP paints the profile color over the opaque pixels of the swatch's background.
        holder.colorIcon.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);


        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("RestrictedApi")
            public void onClick(View view) {
                // The menu is built fresh on each press, so the default item's title always
                // reflects whether this row is the current default.
                MenuBuilder menu = new MenuBuilder(context);
                MenuInflater inflater = new MenuInflater(context);
                inflater.inflate(R.menu.popup_menu, menu);

                MenuItem setDefault = menu.findItem(R.id.setDefault);
                MenuPopupHelper popupMenu = new MenuPopupHelper(context, menu, view);
                if (position == prefs.getProfileDefault()) {
                    setDefault.setTitle(context.getResources().getString(R.string.unset_default));

                } else {
                    setDefault.setTitle(context.getResources().getString(R.string.set_default));

                }

                // Expects at least four items in the inflated menu. Each title is enlarged by
                // 1.12. The first is drawn gray, with icons forced on, when the full app is not
                // purchased.
                for (int i = 0; i < 4; i++) {
                    MenuItem menuItem = menu.getItem(i);

                    SpannableString title = new SpannableString(menuItem.toString());

                    title.setSpan(new RelativeSizeSpan(1.12f), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if(i==0) {
                        if (!((ProfileActivity) context).fullAppPurchased) {
                            title.setSpan(new ForegroundColorSpan(Color.GRAY), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            popupMenu.setForceShowIcon(true);
                        }
                    }
                    menuItem.setTitle(title);
                }

                setupPopupMenu(popupMenu, holder, menu, view, profile, position);
            }
        });

        applyItemMargins(holder, position);

    }

    /**
     * Wires item selection for one row's menu and then shows it. Change icon, rename and delete
     * refuse with a toast while this row is the running one. Set default needs the full purchase
     * flag and otherwise opens the activity's premium dialog. Every selection returns true.
     */
    @SuppressLint("RestrictedApi")
    public void setupPopupMenu(MenuPopupHelper helper, ProfileHolder holder, MenuBuilder menu, View view, Profile profile, int position) {
        menu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.changeIcon: {

                        if (position != prefs.getRunningProfileNumber()) {
                            showIconDialog(profile);
                        } else {
                            Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.stop_profile_first), Toast.LENGTH_LONG).show();

                        }
                    }
                    break;


                    case R.id.rename: {

                        if (position != prefs.getRunningProfileNumber()) {
                            showRenameDialog(profile);
                        } else {
                            Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.stop_profile_first), Toast.LENGTH_LONG).show();

                        }


                    }
                    break;
                    case R.id.delete: {

                        if (position != prefs.getRunningProfileNumber()) {
                            // The default index is adjusted against the pre-removal position of
                            // this row, and so are the running and last started ones below it.
                            adjustDefaultAfterRemoval(position);
                            // For example, deleting row 2 with row 4 running and row 5 last
                            // started leaves those indexes at 3 and 4.
                            if (position < prefs.getRunningProfileNumber()) {
                                prefs.setRunningProfileNumber(prefs.getRunningProfileNumber() - 1);
                            }
                            if (position < prefs.getPreviousActiveProfilePosition()) {
                                prefs.setPreviousActiveProfilePosition(prefs.getPreviousActiveProfilePosition() - 1);
                            }
                            repository.remove(profile);
                        } else {
                            Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.stop_profile_first), Toast.LENGTH_LONG).show();

                        }

                    }
                    break;

                    case R.id.setDefault: {

                        if (((ProfileActivity) context).fullAppPurchased) {
                            Log.e("default","baire");
                            // Making this row the default hides the previously shown badge first.
                            // Pressing it on the current default clears the stored index to -1 and
                            // hides this row's badge.
                            if (position != prefs.getProfileDefault()) {
                                if (shownDefaultBadge != null) {
                                    shownDefaultBadge.setVisibility(View.INVISIBLE);
                                }
                                prefs.setProfileDefault(position);
                                holder.defaultBadge.setVisibility(View.VISIBLE);
                                shownDefaultBadge = holder.defaultBadge;
                            } else {
                                Log.e("default","vetore");
                                prefs.setProfileDefault(-1);
                                holder.defaultBadge.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            String message = context.getResources().getString(R.string.to_set_default_profile_puchase_premium);
                            (((ProfileActivity) context)).showPremiumDialog(message);
                        }

                    }
                }
                return true;
            }

            @Override
            public void onMenuModeChange(MenuBuilder menuBuilder) {

            }
        });
        helper.show();
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    @Override
    public void onIconPicked(int iconIndex) {
        this.iconIndex = iconIndex;
    }


    /**
     * Looks up each row view once per holder, so bind and the click handlers reuse them. rootView
     * is the item root whose layout params applyItemMargins replaces.
     */
    public static class ProfileHolder extends RecyclerView.ViewHolder {
        public TextView title, brightness, timer, music, color;

        ImageView colorIcon, menuButton, icon, defaultBadge;
        ConstraintLayout itemLayout;
        ImageView checkIcon;
        View rootView;

        public ProfileHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;

            itemLayout = itemView.findViewById(R.id.profileItemHolder);
            title = itemView.findViewById(R.id.profile_title);
            brightness = itemView.findViewById(R.id.profile_brightness);
            timer = itemView.findViewById(R.id.profile_timer);
            music = itemView.findViewById(R.id.profile_music);
            color = itemView.findViewById(R.id.profile_color);
            icon = itemView.findViewById(R.id.profile_icon);
            defaultBadge = itemView.findViewById(R.id.profile_is_default_icon);
            menuButton = itemView.findViewById(R.id.pupup_option_btn);
            colorIcon = itemView.findViewById(R.id.profile_color_icon);
            checkIcon = itemView.findViewById(R.id.profile_checked_unchecked_ic);
        }
    }

}
