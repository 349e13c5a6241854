package com.mivara.homemerchant.activity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mivara.homemerchant.util.CommentSender;

/**
 * After a sent comment: lets the next one go out, clears the reply target, hides the comment bar
 * and reloads the reports from the first page so the comment shows.
 */
class CommentSendCallback implements CommentSender.Callback {
    final ReportProjectActivity activity;

    CommentSendCallback(ReportProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int position) {
        activity.sending = false;
        activity.replyCommentId = null;
        activity.replyUid = null;
        activity.replyNickname = null;
        activity.handler.sendMessage(activity.handler.obtainMessage(1, 1, 0));
        activity.pullToRefreshList.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
        activity.loadStream();
    }

    /**
     * A failed send lets the next one go out; the reply target and the typed text stay.
     */
    @Override
    public void onFailure() {
        activity.sending = false;
    }
}
