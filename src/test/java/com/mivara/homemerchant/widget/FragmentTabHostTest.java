/*
 * Checks that the widget's FragmentTabHost, once set up with a container that sits in the
 * activity's view tree, creates each tab's fragment under the tab's tag the first time that tab is
 * chosen. It also checks that the fragment of the tab being left is detached. On a return to a
 * tab, the same fragment instance is attached again.
 */
package com.mivara.homemerchant.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FragmentTabHostTest {
    /**
     * Both fragments are empty, public and static, so the fragment manager can create them from
     * their class.
     */
    public static class HomeFragment extends Fragment {
    }

    public static class ChatFragment extends Fragment {
    }

    @Test
    public void switchingTabsShowsEachTabsFragmentCreatedOnce() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTabHost tabHost = new FragmentTabHost(activity);
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        LinearLayout root = new LinearLayout(activity);
        root.addView(tabHost);
        root.addView(container);
        // Both views go into the activity's content before setup so that the fragment manager can
        // find the container by its id.
        activity.setContentView(root);

        tabHost.setup(activity, manager, container.getId());
        tabHost.addTab(tabHost.newTabSpec("首页").setIndicator("首页"), HomeFragment.class, null);
        tabHost.addTab(tabHost.newTabSpec("聊天").setIndicator("聊天"), ChatFragment.class, null);

        tabHost.setCurrentTab(1);
        // Committed fragment transactions run later; executing the pending ones here lets the tag
        // lookups below see the switch.
        manager.executePendingTransactions();
        Fragment chat = manager.findFragmentByTag("聊天");
        assertTrue(chat instanceof ChatFragment);
        assertFalse(chat.isDetached());

        tabHost.setCurrentTab(0);
        manager.executePendingTransactions();
        Fragment home = manager.findFragmentByTag("首页");
        assertTrue(home instanceof HomeFragment);
        assertFalse(home.isDetached());
        assertTrue(chat.isDetached());

        tabHost.setCurrentTab(1);
        manager.executePendingTransactions();
        // assertSame, not only a type check, shows that the first chat fragment was attached again
        // and not created anew.
        assertSame(chat, manager.findFragmentByTag("聊天"));
        assertFalse(chat.isDetached());
        assertTrue(home.isDetached());
    }
}
