/*
 * Shows a five-page swipeable tutorial with Next and Skip buttons and five dot indicators.
 * onCreate reads the stored preferences and the "keepawake" extra. If onboarding is already done
 * on a normal launch, it opens MainActivity and closes. A page-change listener moves the
 * highlighted dot and switches the Next label on the last page, where Next ends the tutorial.
 * finishOnboarding marks onboarding done and opens MainActivity; a keep-awake launch instead just
 * closes. The button handlers rely on mainActivityIntent, which is assigned at the end of
 * onCreate.
 */
package com.melrovo.light.TableLamp.tutorial;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.prefs.PrefsStore;

import com.melrovo.light.TableLamp.MainActivity;
import com.melrovo.light.TableLamp.R;

import java.util.ArrayList;

public class OnScreenBoarding extends AppCompatActivity {


    PrefsStore settings;
    ViewPager viewPager;
    ArrayList<ViewGroup> pageViews;
    ArrayList<Fragment> fragments;
    TextView nextButton;
    int currentPage = 0;
    ConstraintLayout indicatorLayout;
    ArrayList<ImageView> indicatorViews;
    /**
     * 1 means the activity was launched with the "keepawake" extra equal to 1; any other value is
     * handled as a normal launch.
     */
    int keepAwake = 0;
    /**
     * Index of the dot currently drawn in the accent tint, so selectIndicator knows which dot to
     * reset.
     */
    int selectedIndicator = 0;
    private Intent mainActivityIntent;
    /**
     * A normal launch records onboarding as done before opening MainActivity, so later launches
     * skip the tutorial. A keep-awake launch only closes this screen.
     */
    private void finishOnboarding() {
        if (keepAwake ==1 ){
            // dont start main activity
        }
        else{
            settings.setOnboardingDone(true);
            startActivity(mainActivityIntent);
        }

        finish();
    }

    private Drawable getIndicatorDrawable() {

        // mutate() gives this drawable its own state, so the colour filter does not tint the
        // shared white dot used by the other indicators.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.tut_dots_white).mutate();
        // SRC_IN keeps the dot's shape and replaces its colour with btn_color.
        drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.btn_color), PorterDuff.Mode.SRC_IN));
        return drawable;
    }

    void selectIndicator(int idx) {
        // For example, a move from page 1 to page 2 tints indicator2 and then resets indicator1 to
        // the plain white dot.
        indicatorViews.get(idx).setImageDrawable(getIndicatorDrawable());
        indicatorViews.get(selectedIndicator).setImageResource(R.drawable.tut_dots_white);
        selectedIndicator = idx;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_screen_boarding);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        settings = PrefsStore.getInstance(getApplicationContext());
        boolean onboardingDone = settings.isOnboardingDone();
        keepAwake = 0;
        try {
            // getIntExtra returns 0 when the extra is absent.
            keepAwake = getIntent().getIntExtra("keepawake", 0);
        }
        catch (Exception e){

        }
        if (keepAwake ==1 ){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }

        final TextView skipButton = (TextView) findViewById(R.id.skip_tutorial);
        nextButton = (TextView) findViewById(R.id.next_button);


        fragments = new ArrayList<>();
        pageViews = new ArrayList<ViewGroup>();
        currentPage = 0;
        // Each page is inflated once with no parent; the adapter attaches and detaches these same
        // view objects as pages come and go.
        ViewGroup p = (ViewGroup) getLayoutInflater().inflate(R.layout.fragment_tut1, null, false);
        pageViews.add(p);
        p = (ViewGroup) getLayoutInflater().inflate(R.layout.fragment_tut2, null, false);
        pageViews.add(p);
        p = (ViewGroup) getLayoutInflater().inflate(R.layout.fragment_tut3, null, false);
        pageViews.add(p);
        p = (ViewGroup) getLayoutInflater().inflate(R.layout.fragment_tut4, null, false);
        pageViews.add(p);
        p = (ViewGroup) getLayoutInflater().inflate(R.layout.fragment_tut5, null, false);
        pageViews.add(p);
        p = (ViewGroup) getLayoutInflater().inflate(R.layout.fragment_tut5, null, false);
        pageViews.add(p);
        indicatorLayout = (ConstraintLayout) findViewById(R.id.indicators);
        indicatorViews = new ArrayList<>();
        // The five dots match the adapter's count of 5 and the indices 0–4 that onPageSelected
        // passes to selectIndicator.
        indicatorViews.add((ImageView) indicatorLayout.getRootView().findViewById(R.id.indicator0));
        indicatorViews.add((ImageView) indicatorLayout.getRootView().findViewById(R.id.indicator1));
        indicatorViews.add((ImageView) indicatorLayout.getRootView().findViewById(R.id.indicator2));
        indicatorViews.add((ImageView) indicatorLayout.getRootView().findViewById(R.id.indicator3));
        indicatorViews.add((ImageView) indicatorLayout.getRootView().findViewById(R.id.indicator4));


        // finish() does not return, so the rest of onCreate still runs before the activity closes.
        // A keep-awake launch shows the tutorial even when onboarding is done.
        if (onboardingDone && keepAwake != 1) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            Log.e("service", "should start");

        }

        // A keep-awake launch marks onboarding as done as soon as the screen is created, not only
        // when it finishes.
        if ( keepAwake == 1){
            settings.setOnboardingDone(true);
        }

        // Default colours are saved only once; the flag stops later launches from overwriting
        // them.
        if (!settings.getColorFlag()) {
            settings.saveDefaultColors();
            settings.setColorFlag(true);
        }

        // default skip button callback
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.5F);
                skipButton.startAnimation(buttonClick);
                finishOnboarding();

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is re-read from the pager so that pages reached by swiping are
                // counted.
                currentPage = viewPager.getCurrentItem();
                AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.5F);
                nextButton.startAnimation(buttonClick);
                // Positions 0–3 advance by one page and position 4, the last of five, finishes.
                // For example, a tap on page 3 moves to page 4, and the next tap finishes.
                if (currentPage <= 3 ) {
                    viewPager.setCurrentItem(currentPage + 1, true);
                    currentPage = currentPage + 1;
                }
                else if (currentPage == 4){

                    finishOnboarding();
                }




            }
        });

        // The click handlers read viewPager only when clicked, after onCreate has returned, so
        // assigning it here is early enough.
        viewPager = (ViewPager) findViewById(R.id.MyViewPager);
        viewPager.setAdapter(new TutorialPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                String nexttext = getResources().getString(R.string.next_tutorial);
                String finishtext = getResources().getString(R.string.finish);
                // The label changes when the scroll state changes rather than on selection; index
                // 4 gets the finish text in an accent colour.
                if (4 == viewPager.getCurrentItem()){
                    nextButton.setTextColor(Color.parseColor("#e0d18c"));
                    nextButton.setText(finishtext);
                }else{
                    nextButton.setTextColor(Color.parseColor("#ffffff"));
                    nextButton.setText(nexttext);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Each position maps to the dot with the same index; a position outside 0–4 leaves
                // the dots unchanged.
                switch (position) {
                    case 0:
                        selectIndicator(0);
                        Log.e("indicator","0");
                        break;
                    case 1:
                        selectIndicator(1);
                        Log.e("indicator","1");
                        break;
                    case 2:
                        selectIndicator(2);
                        Log.e("indicator","2");
                        break;
                    case 3:
                        selectIndicator(3);
                        Log.e("indicator","3");
                        break;
                    case 4:
                        selectIndicator(4);
                        Log.e("indicator","4");
                        break;

                }
            }
        });

        // finishOnboarding starts this intent, so a click that ends the tutorial depends on
        // onCreate having reached this line.
        mainActivityIntent = new Intent(this, MainActivity.class);


    }



    private class TutorialPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Positions 0–4 index into pageViews.
            return 5;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view object is reused, so destroyItem must remove it before it is added
            // again, since adding a view that already has a parent throws IllegalStateException.
            ViewGroup page = pageViews.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
