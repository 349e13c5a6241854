/*
 * Shows each tab's fragment in containerId, swapping them in onTabChanged. setup must come before
 * any addTab, because addTab uses the fragment manager and context stored there. setup registers
 * this object as TabHost's own change listener. onTabChanged detaches the current fragment and
 * attaches or creates the new one, all in one transaction. It then calls the outside listener,
 * which setOnTabChangedListener only stores. currentTab records whose fragment is attached.
 */
package com.mivara.homemerchant.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

/**
 * A TabHost whose tabs are fragments shown in the container given to setup. Each tab's fragment is
 * created on its first selection, added under the tab's tag and found again by that tag; switching
 * tabs detaches the old fragment and attaches the new one.
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    /**
     * fragment stays null until the tab is first chosen, unless the fragment manager already holds
     * one under the tag.
     */
    private static final class TabInfo {
        final String tag;
        final Class<?> fragmentClass;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> fragmentClass, Bundle args) {
            this.tag = tag;
            this.fragmentClass = fragmentClass;
            this.args = args;
        }
    }

    private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;
    private OnTabChangeListener onTabChangeListener;
    /**
     * Null until the first tab change, so the first change has nothing to detach.
     */
    private TabInfo currentTab;

    public FragmentTabHost(Context context) {
        super(context, null);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        // TabHost.setup needs a TabWidget (android:id/tabs) and a FrameLayout
        // (android:id/tabcontent); they are made here when the layout has none.
        if (findViewById(android.R.id.tabs) == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            TabWidget tabWidget = new TabWidget(context);
            tabWidget.setId(android.R.id.tabs);
            layout.addView(tabWidget);
            FrameLayout tabContent = new FrameLayout(context);
            tabContent.setId(android.R.id.tabcontent);
            // The 0×0 size keeps the placeholder views from addTab out of sight.
            layout.addView(tabContent, new LinearLayout.LayoutParams(0, 0));
            addView(layout);
        }
        // super.setup looks up the tabs and tabcontent views by id, so they must exist before this
        // call.
        super.setup();
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
        // Calls the superclass method directly. The override only stores the listener, so calling
        // it here would make onTabChanged call itself without end.
        super.setOnTabChangedListener(this);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener listener) {
        onTabChangeListener = listener;
    }

    public void addTab(TabSpec tabSpec, Class<?> fragmentClass, Bundle args) {
        // Each TabHost tab needs content, so each gets an empty placeholder View.
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(context);
            }
        });
        TabInfo info = new TabInfo(tabSpec.getTag(), fragmentClass, args);
        // A fragment restored by the fragment manager is reused, hidden until its tab is chosen.
        info.fragment = fragmentManager.findFragmentByTag(info.tag);
        // An attached restored fragment is detached so that only the selected tab's fragment
        // shows.
        if (info.fragment != null && !info.fragment.isDetached()) {
            fragmentManager.beginTransaction().detach(info.fragment).commit();
        }
        // Added before TabHost.addTab. Adding the first tab makes TabHost select it and call
        // onTabChanged, which must already find this TabInfo.
        tabs.add(info);
        addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tabId) {
        TabInfo newTab = null;
        // There is no break, so if two tabs share a tag the last one wins.
        for (TabInfo info : tabs) {
            if (info.tag.equals(tabId)) {
                newTab = info;
            }
        }
        // Choosing the current tab again builds no transaction, but the outside listener is still
        // called.
        if (newTab != null && newTab != currentTab) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (currentTab != null && currentTab.fragment != null) {
                ft.detach(currentTab.fragment);
            }
            if (newTab.fragment == null) {
                newTab.fragment = Fragment.instantiate(context, newTab.fragmentClass.getName(), newTab.args);
                // Added under the tab's tag so that findFragmentByTag in addTab finds it again
                // after a restore.
                ft.add(containerId, newTab.fragment, newTab.tag);
            } else {
                ft.attach(newTab.fragment);
            }
            currentTab = newTab;
            // commit schedules the transaction; it does not run before this method returns.
            ft.commit();
        }
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(tabId);
        }
    }
}
