// Stand-in for Android-PullToRefresh's ILoadingLayout (com.handmark.pulltorefresh.library, modified fork,
// not served as a jar/AAR): the texts of the refresh indicator.
package com.handmark.pulltorefresh.library;

import android.graphics.Typeface;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);

    void setTextTypeface(Typeface tf);
}
