package com.mivara.homemerchant;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list and never builds the TabWidget's tab
 * views; this one implements nothing, so TabHost runs as on a device.
 */
@Implements(TabHost.class)
public class AndroidTabHost extends ShadowViewGroup {
    /** Likewise for the tab specs, so that an indicator reaches the TabHost. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
