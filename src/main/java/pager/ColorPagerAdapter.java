package pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import app.constants.DownloadCodes;
import app.prefs.PrefsStore;

/**
 * The colour pages of the main screen: page n shows the colour stored in slot
 * n % DownloadCodes.PAGE_COUNT. The pages repeat, so the pager runs on for as long as one swipes.
 */
public class ColorPagerAdapter extends PagerAdapter {

    private final Context context;
    private final PrefsStore prefsStore;
    private View currentPage;

    /**
     * The bottom bar and the brightness panel lie above the pages in activity_main; the pages
     * leave them as they are.
     */
    public ColorPagerAdapter(LinearLayout bottomNavigation, LinearLayout brightnessLayout, Context context) {
        this.context = context;
        this.prefsStore = PrefsStore.getInstance(context);
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = new View(context);
        page.setBackgroundColor(prefsStore.getColor(position % DownloadCodes.PAGE_COUNT));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentPage = (View) object;
    }

    /**
     * Paints the page in view with the given colour at once.
     */
    public void updateColor(int color) {
        if (currentPage != null) {
            currentPage.setBackgroundColor(color);
        }
    }
}
