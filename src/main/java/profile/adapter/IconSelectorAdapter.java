/*
 * Shows icon resource ids and lets the user move a single highlight between them, reporting each
 * new pick to a listener. It is given a starting index. Bind paints that row in the accent color
 * and remembers its view, so the first click elsewhere can turn it back to white. Clicks share
 * selectedIcon and selectedIndex with bind. The listener hears of a pick before the views are
 * repainted.
 */
package profile.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovo.light.TableLamp.R;
import app.prefs.PrefsStore;

import java.util.ArrayList;

public class IconSelectorAdapter extends RecyclerView.Adapter<IconSelectorAdapter.IconSelectorHolder> {
    Context context;
    ArrayList<Integer> icons;
     ImageView selectedIcon;
     int selectedIndex;
    private final int noSelection = -1;
    private final PrefsStore prefs;

    IconSelectorHolder selectedHolder = null;



    /**
     * selectedIndex is the position to show as picked at start. A value outside 0..size-1
     * highlights no row, and then the first click has no old view to tint white.
     */
    public IconSelectorAdapter(Context context, ArrayList<Integer> icons, int selectedIndex) {
        this.selectedIndex=selectedIndex;
        this.context = context;
        this.icons = icons;
        selectedIcon = null;
        prefs = PrefsStore.getInstance(this.context.getApplicationContext());
    }

    private IconPickListener listener;

    /**
     * Optional. Without a listener, picks still repaint the icons but are not reported.
     */
    public void setPickListener(IconPickListener listener) {
        this.listener = listener;
    }


    @Override
    public IconSelectorHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_profile_icon_selector, parent, false);
        return new IconSelectorHolder(view);

    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    @Override
    public void onBindViewHolder(IconSelectorHolder holder, int position) {
        ImageView view = holder.iconView;

        view.setImageResource(icons.get(position));
        // Row 0 is tinted white on every bind. The selected-index check below runs after it, so
        // when the start index is 0 the accent tint wins.
        if (position == 0) {
            Drawable defIcon = view.getDrawable();
            defIcon.mutate().setColorFilter(ContextCompat.getColor(context, R.color.white),
                    android.graphics.PorterDuff.Mode.SRC_IN);
            view.setImageDrawable(defIcon);
        }
        // The matching row is painted in the accent color and becomes the view to whiten on the
        // next pick. mutate() keeps the tint off other drawables from the same resource.
        if (position == selectedIndex) {
            selectedIcon = view;
            Drawable defIcon = view.getDrawable();
            defIcon.mutate().setColorFilter(ContextCompat.getColor(context, R.color.btn_color),
                    android.graphics.PorterDuff.Mode.SRC_IN);
            view.setImageDrawable(defIcon);
        }


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A click on the current pick only shows the toast. For example, starting at 5:
                // clicking 5 toasts, while clicking 2 reports 2, turns 2 accent and 5 white, and
                // makes 2 the current pick.
                if (selectedIndex == position) {
                    Toast.makeText(context, context.getResources().getString(R.string.profile_icon_second_time_click_notification), Toast.LENGTH_SHORT).show();

                } else {
                    // The listener receives the position in the icon list. ProfileAdapter stores
                    // that position and later saves it as the profile's icon index.
                    if (listener != null) {
                        listener.onIconPicked(position);
                    }

                    Drawable newIcon = view.getDrawable();
                    newIcon.mutate().setColorFilter(ContextCompat.getColor(context, R.color.btn_color),
                            android.graphics.PorterDuff.Mode.SRC_IN);
                    view.setImageDrawable(newIcon);
                    if (selectedIcon != null) {
                        Drawable oldIcon = selectedIcon.getDrawable();

                        oldIcon.mutate().setColorFilter(ContextCompat.getColor(context, R.color.white),
                                android.graphics.PorterDuff.Mode.SRC_IN);
                        selectedIcon.setImageDrawable(oldIcon);
                    }
                    selectedIcon=view;
                    selectedIndex = position;
                }
            }
        });


    }

    public static class IconSelectorHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        View rootView;
        public IconSelectorHolder(View itemView) {
            super(itemView);
            rootView=itemView;
            iconView = itemView.findViewById(R.id.profile_title_selector_imageview);

        }


    }


}
