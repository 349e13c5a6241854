/*
 * Drives one scripted walk through the app under Robolectric and writes each screen's visible text
 * to standard output instead of asserting anything. launch builds whatever activity the package
 * manager names as launcher, next builds the activity the previous screen asked to start, and show
 * walks the screen's decor view, plus the latest dialog if it is still showing, through texts.
 * idle advances the main looper between steps so posted work and server answers land before
 * anything is printed. All steps run in the single run method, so the later launches see the
 * sign-in and accepted rules left by the earlier steps.
 */
package com.mivara.homemerchant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in its host as Android would (the manifest's launcher, the App class first),
 * against the stand-in API server, and prints what each screen shows while a new user goes
 * through it: the first launch (rules refused, then accepted; the guide), a sign-in, the home
 * tabs, a later launch and a pending logout. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Rule
    public TestServer server = new TestServer();

    /**
     * Nothing in this class asserts, so a run passes unless a step throws.
     */
    private static void say(String line) {
        System.out.println(line);
    }

    /**
     * Collects, depth first in child order, the trimmed text of each visible TextView, falling
     * back to its hint when the text is empty; newlines become spaces so each screen prints on one
     * line. A view that is not VISIBLE stops the descent, so nothing inside a hidden or gone
     * container is printed.
     */
    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text == null || text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Prints the screen's class and its visible texts, and those of a dialog over it. */
    private static void show(Activity activity) {
        List<String> out = new ArrayList<String>();
        texts(activity.getWindow().getDecorView(), out);
        say("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        say("   " + String.join(" | ", out));
        // getLatestDialog can return a dialog that was already dismissed, so isShowing decides
        // whether it still covers the screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.clear();
            texts(dialog.getWindow().getDecorView(), out);
            say("   dialog " + dialog.getClass().getSimpleName() + ": " + String.join(" | ", out));
        }
    }

    /** Lets animations, timers and the server's answers run, about three seconds of app time. */
    private static void idle() throws InterruptedException {
        // Fifteen rounds of 200 ms of looper time make the three seconds; the short real sleep
        // gives work on other threads time to post back to the main looper.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(60);
        }
    }

    /** Opens the screen the given one started, as Android would, and prints it. */
    private static Activity next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so each started screen is
        // opened once; a call with no pending start fails on the next line.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // setup runs create, start, post-create, resume and visible, so the screen is laid out
        // before it is printed.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();
        show(activity);
        return activity;
    }

    private static Activity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        say("\n>> launcher: " + intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        show(activity);
        return activity;
    }

    @Test
    public void run() throws Exception {
        say(">> first launch; the user refuses the rules");
        Activity start = launch();
        // The refusal goes through the dialog's cancel button; the printout then shows whether the
        // start screen is finishing.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        show(start);

        say(">> first launch again; the user accepts the rules");
        // getLatestDialog now returns the dialog created by this launch, not the one refused
        // above.
        start = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        idle();
        Activity guide = next(start);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        // Starts at 1 because page 0 is already shown; with a three-page adapter this prints pages
        // 2 and 3.
        for (int i = 1; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            say("   guide page " + (i + 1) + " of " + pager.getAdapter().getCount());
        }
        say(">> skip");
        guide.findViewById(R.id.guide_jump).performClick();
        final Activity login = next(guide);

        say(">> sign in as the seeded company mivara_deco");
        ((EditText) login.findViewById(R.id.login_name)).setText("mivara_deco");
        ((EditText) login.findViewById(R.id.login_psw)).setText("deco123");
        ((RadioButton) login.findViewById(R.id.login_role_team)).setChecked(true);
        login.findViewById(R.id.login_btn).performClick();
        // The sign-in answer comes back asynchronously; peek leaves the started intent in the
        // queue so next can still take it.
        TestServer.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity home = next(login);
        TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
        for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
            tabs.setCurrentTab(i);
            idle();
            say(">> tab " + tabs.getCurrentTabTag());
            show(home);
        }

        say("\n>> a later launch, still signed in: no rules, no guide");
        start = launch();
        idle();
        next(start);

        say("\n>> a later launch with a logout pending");
        // Written straight to the shared settings before launching, so the start screen reads the
        // pending logout as it would after a restart.
        App.settings.setLogoutPending(true);
        start = launch();
        idle();
        next(start);
    }
}
