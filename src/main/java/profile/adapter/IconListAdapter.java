/*
 * Shows a list of icon resource ids, one ImageView per row, and lets the user pick one of them. A
 * click on any row other than the current index reports that position to the registered pick
 * listener. It then tints the clicked row's drawable with the accent color, tints the previously
 * remembered view white, and records both the new view and the new index. The shared state is
 * selectedIcon and selectedIndex. The index starts at 0, and the view is taken from row 0 when
 * that row is bound.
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

public class IconListAdapter extends RecyclerView.Adapter<IconListAdapter.IconListHolder> {
    Context context;
    boolean editable;
    /**
     * Starts at 0, so a first click on row 0 only shows the repeat-click toast and reports nothing
     * to the listener.
     */
    int selectedIndex = 0;
    IconListHolder selectedHolder = null;
    private final int noSelection = -1;
    private final PrefsStore prefs;
    ArrayList<Integer> icons;
    ImageView selectedIcon;


    /**
     * The icon list is held by reference, so getItemCount and each bind read the caller's list as
     * it is at that moment.
     */
    public IconListAdapter(Context context, ArrayList<Integer> icons,boolean editable) {

        this.context = context;
        this.icons = icons;
        selectedIcon = null;
        this.editable=editable;
        prefs = PrefsStore.getInstance(this.context.getApplicationContext());
    }

    private IconPickListener listener;

    /**
     * Optional. Without a listener, clicks still repaint the icons, but no pick is reported.
     */
    public void setPickListener(IconPickListener listener) {
        this.listener = listener;
    }


    @Override
    public IconListAdapter.IconListHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_profile_icon_selector, parent, false);
        return new IconListHolder(view);

    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    @Override
    public void onBindViewHolder(IconListAdapter.IconListHolder holder, int position) {
        ImageView view = holder.iconView;

        view.setImageResource(icons.get(position));
        // Row 0's view becomes the one to tint white on the next pick, which matches selectedIndex
        // starting at 0.
        if(position==0){
            selectedIcon=view;
        }
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The handler captures the bind-time position. Clicking the row that is already
                // picked shows a toast and changes nothing.
                if (selectedIndex == position) {
                    Toast.makeText(context, context.getResources().getString(R.string.profile_icon_second_time_click_notification), Toast.LENGTH_SHORT).show();

                } else {
                    if (listener != null) {
                        listener.onIconPicked(position);
                    }
                    // mutate() gives this drawable its own state, so the tint does not spread to
                    // other drawables loaded from the same resource. For example, picking row 3
                    // after row 0 turns row 3 accent and row 0 white.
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
                    selectedIcon = view;
                    selectedIndex = position;
                }
            }
        });


    }

    public static class IconListHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        View rootView;

        public IconListHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            iconView = itemView.findViewById(R.id.profile_title_selector_imageview);

        }


    }


}
