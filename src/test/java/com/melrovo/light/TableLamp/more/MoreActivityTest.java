/*
 * Covers the More screen: reset, rate, feedback, share, tutorial, exit, the bookmark badge, and
 * the two asset pages offered from its menu. Some outcomes are reported by the main screen. For
 * those, openFromMain builds MainActivity, taps its More tab and captures the intent started for a
 * result. More is then built from that intent, and returnToMain hands More's result code and data
 * back so the main screen's reaction can be checked. Other tests build More alone with an empty
 * intent, and PrefsStore is fetched after the singletons are reset.
 */
package com.melrovo.light.TableLamp.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.melrovo.light.TableLamp.MainActivity;
import com.melrovo.light.TableLamp.R;
import com.melrovo.light.TableLamp.music.MyMusicService;
import com.melrovo.light.TableLamp.service.MyTimerService;
import com.melrovo.light.TableLamp.tutorial.OnScreenBoarding;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import app.prefs.PrefsStore;
import testutil.Singletons;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
    private PrefsStore prefs;
    private MainActivity main;
    private Intent moreIntent;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        prefs = PrefsStore.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Opens More from the main screen's More tab, as the app does. */
    private void openFromMain() {
        main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        main.findViewById(R.id.more).performClick();
        // Throws a null pointer if tapping More started no activity for a result.
        moreIntent = shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** Hands More's result back to the main screen. */
    private void returnToMain(MoreActivity more) {
        // receiveResult delivers the code and intent that More set before finishing to
        // MainActivity's result handling. Idling then runs anything that handling posts to the
        // main looper.
        shadowOf(main).receiveResult(moreIntent, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MoreActivity start() {
        return Robolectric.buildActivity(MoreActivity.class, new Intent()).setup().get();
    }

    /** Clicks a view of the latest dialog and lets the main looper run. */
    private static void clickInDialog(int id) {
        // Always targets the latest dialog, so a click that opens a new dialog changes what the
        // next call clicks.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String headingOfLatestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(R.id.alertDialogHeading)).getText().toString();
    }

    @Test
    public void resetIsRefusedWhileAProfileRuns() {
        // With profile number 1 marked as running, reset must show a toast, open no dialog and
        // leave the screen open.
        prefs.setRunningProfileNumber(1);
        MoreActivity a = start();
        a.findViewById(R.id.reset).performClick();
        assertEquals(a.getString(R.string.cant_restore_while_profile_running), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(a.isFinishing());
    }

    @Test
    public void resetRestoresDefaultColoursAndTheMainScreenSaysSo() {
        // The defaults are written first and slot 2 is then changed to black. Reading slot 2
        // afterwards shows whether reset wrote the default back.
        prefs.saveDefaultColors();
        prefs.setColorSlot(2, Color.BLACK);
        openFromMain();
        MoreActivity a = Robolectric.buildActivity(MoreActivity.class, moreIntent).setup().get();
        a.findViewById(R.id.reset).performClick();
        clickInDialog(R.id.alertDialogOk);
        // More finishes after writing the colours. The confirmation toast comes from the main
        // screen, and only once it receives More's result.
        assertEquals(Color.parseColor("#01FF00"), prefs.getColor(2));
        assertTrue(a.isFinishing());
        returnToMain(a);
        assertEquals(main.getString(R.string.colors_has_been_restored), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void rateOpensTheStoreElseItsWebPage() {
        MoreActivity a = start();
        a.findViewById(R.id.rate).performClick();
        clickInDialog(R.id.alertDialogOk);
        // Robolectric by default records a started intent without resolving it, so the market link
        // is what gets started.
        assertEquals(Uri.parse("market://details?id=com.melrovo.light.TableLamp"), shadowOf(a).getNextStartedActivity().getData());

        // No store app: the market link finds no activity, so the web page opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes starting an intent that no activity handles throw
        // ActivityNotFoundException, so the market link fails. The browser entry registered below
        // is the only one that makes the web URL resolvable.
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.melrovo.light.TableLamp&hl=en");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // The shadow package manager resolves only an intent equal in action and data to the one
        // registered here.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        a.findViewById(R.id.rate).performClick();
        clickInDialog(R.id.alertDialogOk);
        assertEquals(web, shadowOf(a).getNextStartedActivity().getData());
    }

    @Test
    public void decliningToRateOffersAFeedbackMail() {
        MoreActivity a = start();
        a.findViewById(R.id.rate).performClick();
        // Cancel on the rate dialog opens a second dialog headed with the feedback string. Its OK
        // starts an intent that carries the mail intent.
        clickInDialog(R.id.alertDialogCancel);
        assertEquals(a.getString(R.string.feedback), headingOfLatestDialog());
        clickInDialog(R.id.alertDialogOk);
        // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void shareSendsTheStoreLink() {
        MoreActivity a = start();
        a.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the package id inside the shared text is checked, not the rest of the message.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.melrovo.light.TableLamp"));
    }

    @Test
    public void tutorialRunsAgainAndReturnsToMore() {
        // Onboarding is already marked done, so the tutorial is being replayed. Skipping must
        // finish it without starting another activity and must leave the flag set.
        prefs.setOnboardingDone(true);
        MoreActivity a = start();
        a.findViewById(R.id.tutorial).performClick();
        Intent tutorial = shadowOf(a).getNextStartedActivity();
        assertEquals(OnScreenBoarding.class.getName(), tutorial.getComponent().getClassName());

        OnScreenBoarding t = Robolectric.buildActivity(OnScreenBoarding.class, tutorial).setup().get();
        assertFalse(t.isFinishing());
        t.findViewById(R.id.skip_tutorial).performClick();
        assertTrue(t.isFinishing());
        assertNull(shadowOf(t).getNextStartedActivity());
        assertTrue(prefs.isOnboardingDone());
    }

    @Test
    public void exitStopsTheServicesAndClosesTheApp() {
        openFromMain();
        MoreActivity a = Robolectric.buildActivity(MoreActivity.class, moreIntent).setup().get();
        a.findViewById(R.id.exit).performClick();
        // Stopped services are read in the order they were stopped: the timer service first, then
        // the music service.
        assertEquals(MyTimerService.class.getName(), shadowOf(a.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(MyMusicService.class.getName(), shadowOf(a.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertTrue(a.isFinishing());
        returnToMain(a);
        // The main screen finishes once it receives More's exit result, which closes the app.
        assertTrue(main.isFinishing());
    }

    @Test
    public void bookmarkBadgeShowsTheCountOnResume() {
        // The controller is kept so the same activity can be paused and resumed after the count
        // changes.
        ActivityController<MoreActivity> c = Robolectric.buildActivity(MoreActivity.class, new Intent()).setup();
        TextView badge = c.get().findViewById(R.id.bookmarkCount);
        assertEquals(View.INVISIBLE, badge.getVisibility());
        prefs.incrementBookmarkCount();
        prefs.incrementBookmarkCount();
        c.pause().resume();
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Two increments give a count of 2, shown padded to two digits as "02".
        assertEquals("02", badge.getText().toString());
        prefs.decrementBookmarkCount();
        prefs.decrementBookmarkCount();
        c.pause().resume();
        // Back at zero, the badge hides again rather than showing a number.
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void privacyPolicyAndCreditsShowTheirAssetPages() throws Exception {
        MoreActivity a = start();
        // Menu ids are kept as strings beside the file names and parsed back, so one loop covers
        // both menu entries.
        String[][] pages = {{"" + R.id.id_privacy_policy, "privacyPolicy.html"}, {"" + R.id.id_more_credits, "credits.html"}};
        for (String[] p : pages) {
            a.onOptionsItemSelected(new RoboMenuItem(Integer.parseInt(p[0])));
            // The dialog's WebView is found by walking its decor view, since no view id is used
            // for it.
            WebView page = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertEquals("file:///android_asset/" + p[1], shadowOf(page).getLastLoadedUrl());
            // Opening and closing the asset throws if the file is absent, so the test also proves
            // that each page ships in assets.
            a.getAssets().open(p[1]).close();
        }
    }

    /**
     * Depth-first search that returns the first WebView found, or null if there is none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
