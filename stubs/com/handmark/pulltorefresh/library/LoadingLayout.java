// Stand-in for Android-PullToRefresh's loading layout (com.handmark.pulltorefresh.library, modified fork,
// not served as a jar/AAR): the refresh indicator, a spinner with a "loading" text and the last-updated
// label, built in code.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class LoadingLayout extends LinearLayout implements ILoadingLayout {
    private final TextView refreshingText;
    private final TextView lastUpdatedText;

    LoadingLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, 0, 0, 0);
        refreshingText = new TextView(context);
        // The text stays fixed for the whole pull, whereas Android-PullToRefresh's layout switches
        // between pull, release and refreshing labels.
        refreshingText.setText("正在加载...");
        lastUpdatedText = new TextView(context);
        lastUpdatedText.setVisibility(View.GONE);
        texts.addView(refreshingText);
        texts.addView(lastUpdatedText);
        addView(texts);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        lastUpdatedText.setText(label);
        lastUpdatedText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTextTypeface(Typeface tf) {
        refreshingText.setTypeface(tf);
        lastUpdatedText.setTypeface(tf);
    }
}
