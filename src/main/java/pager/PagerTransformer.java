package pager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Fades the colour pages into each other while the pager scrolls.
 */
public class PagerTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // position is 0 for the page in view and -1 or 1 for a page one width away.
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}
