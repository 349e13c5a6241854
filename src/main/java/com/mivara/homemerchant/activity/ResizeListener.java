package com.mivara.homemerchant.activity;

import com.mivara.homemerchant.widget.ResizeLinearLayout;

/**
 * A shrinking height (keyboard opening) posts arg1 2, growth or an equal height (keyboard
 * closing) posts arg1 1, which hides the comment bar.
 */
class ResizeListener implements ResizeLinearLayout.OnResizeListener {
    final ReportProjectActivity activity;

    ResizeListener(ReportProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResize(int w, int h, int oldw, int oldh) {
        int change = h < oldh ? 2 : 1;
        activity.handler.sendMessage(activity.handler.obtainMessage(1, change, 0));
    }
}
