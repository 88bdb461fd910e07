/*
 * Shows a five-page tutorial in a full-screen ViewPager, then opens MainActivity. onCreate reads
 * two flags from the "mysp" preferences: one skips the tutorial once it has been finished, and the
 * other makes ColorInitializer run only on the first launch. A "keepawake" extra of 1 keeps the
 * screen on, marks the tutorial as seen and makes FINISH simply close the activity. The page
 * listener and the button handler both follow the pager position to swap the dot image and the
 * button label.
 */
package com.melrovo.light.TableLamp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class OnScreenBoarding extends AppCompatActivity {
    ViewPager viewPager;
    TextView nextButton;

    /**
     * currentPage is refreshed from the pager on each click; keepAwake is 1 only when the
     * launching intent asks for it.
     */
    int currentPage = 0, keepAwake = 0;

    ArrayList<Fragment> fragments;
    ArrayList<ViewGroup> pageViews;
    ArrayList<Integer> dotDrawables;

    ImageView indicator;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_on_screen_boarding);


        prefs = getSharedPreferences("mysp", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();


        // "mykey" true means the tutorial was completed before; "colorflag" true means the initial
        // colors were already stored.
        boolean onboardingDone = prefs.getBoolean("mykey", false);
        boolean alreadyRan = prefs.getBoolean("colorflag", false);


        keepAwake = 0;
        try {
            // getIntExtra returns 0 when the extra is absent, which leaves normal behaviour.
            keepAwake = getIntent().getIntExtra("keepawake", 0);


        } catch (Exception e) {

        }

        if (keepAwake == 1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        nextButton = (TextView) findViewById(R.id.mybutton);
        
        fragments = new ArrayList<>();
        pageViews = new ArrayList<>();

        currentPage = 0;

        // Six views are inflated, the last two from the same layout, but getCount limits the pager
        // to the first five, indices 0 to 4.
        pageViews.add((ViewGroup) getLayoutInflater().inflate(R.layout.fragment_tut1, null, false));
        pageViews.add((ViewGroup) getLayoutInflater().inflate(R.layout.fragment_tut2, null, false));
        pageViews.add((ViewGroup) getLayoutInflater().inflate(R.layout.fragment_tut3, null, false));
        pageViews.add((ViewGroup) getLayoutInflater().inflate(R.layout.fragment_tut4, null, false));
        pageViews.add((ViewGroup) getLayoutInflater().inflate(R.layout.fragment_tut5, null, false));
        pageViews.add((ViewGroup) getLayoutInflater().inflate(R.layout.fragment_tut5, null, false));



        indicator = (ImageView) findViewById(R.id.indicator);


        dotDrawables = new ArrayList<>();

        // There is one dot image per page, looked up by pager position 0 to 4.
        dotDrawables.add(R.drawable.tut1_dot);
        dotDrawables.add(R.drawable.tut2_dot);
        dotDrawables.add(R.drawable.tut3_dot);
        dotDrawables.add(R.drawable.tut4_dot);
        dotDrawables.add(R.drawable.tut5_dot);

        // Onboarding already seen and no keep-awake launch: go straight to the main screen
        if (onboardingDone && keepAwake != 1) {
            Intent i = new Intent(OnScreenBoarding.this, MainActivity.class);
            startActivity(i);
            // finish() does not return from onCreate, so the rest of the setup below still runs.
            finish();
        }

        if (keepAwake == 1) {
            // A keep-awake launch marks the tutorial as seen, so later normal launches skip
            // straight to MainActivity.
            prefsEditor.putBoolean("mykey", true);
            prefsEditor.commit();
        }


        // On the first launch only, this seeds the default colors and sets the flag so they are
        // not seeded again.
        if (alreadyRan == false) {

            ColorInitializer init = new ColorInitializer(this);
            init.initColors();

            prefsEditor.putBoolean("colorflag", true);
            prefsEditor.commit();
        }




        viewPager = (ViewPager) findViewById(R.id.MyViewPager);
        viewPager.setAdapter(new ScreenPagerAdapter());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {


                indicator.setImageResource(dotDrawables.get(viewPager.getCurrentItem()));

                // Index 4 is the last page, so only there does the button turn gold and read
                // FINISH; going back to 3 restores NEXT.
                if (4 == viewPager.getCurrentItem()) {
                    nextButton.setTextColor(Color.parseColor("#e0d18c"));
                    nextButton.setText("FINISH");
                } else {
                    nextButton.setTextColor(Color.parseColor("#ffffff"));
                    nextButton.setText("NEXT");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        nextButton.setOnClickListener(new View.OnClickListener() {

            // The fade is created once and reused on every click, dimming the button to 70%
            // opacity.
            android.view.animation.AlphaAnimation fadeAnimation = new AlphaAnimation(1.0f, 0.7f);


            @Override
            public void onClick(View v) {




                v.startAnimation(fadeAnimation);

                currentPage = viewPager.getCurrentItem();

                // Pages 0 to 3 advance by one with a smooth scroll. For example, a click on page 3
                // moves to 4, and the listener then relabels the button FINISH; a click on page 4
                // completes the tutorial.
                if (currentPage <= 3) {
                    currentPage++;
                    viewPager.setCurrentItem(currentPage, true);
                } else if (currentPage == 4) {

                    // A keep-awake launch only finishes, without saving the flag or opening
                    // MainActivity.
                    if (keepAwake != 1) {
                        prefsEditor.putBoolean("mykey", true);
                        prefsEditor.commit();

                        Intent i = new Intent(OnScreenBoarding.this, MainActivity.class);
                        startActivity(i);
                    }
                    finish();
                }
            }
        });
    }


    /**
     * Serves the views inflated in onCreate. instantiateItem attaches a view and returns it as its
     * own key, isViewFromObject matches that key by identity, and destroyItem detaches the view
     * again.
     */
    private class ScreenPagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            // This count matches the five dot images and the last-page index of 4 used by the
            // listener and the button.
            return 5;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup v = pageViews.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
