package com.mivara.homemerchant.manager;

import android.content.Context;

import com.mivara.homemerchant.activity.HomeActivity;
import com.mivara.homemerchant.data.Notice;

/**
 * 最新消息通知管理：按类型（Notice.NOTICE_*_VALUE，即 belongTo）保存各轮询结果，供各界面读取
 * 未读数，并刷新首页与聊天标签上的红点。
 */
public class NoticeManager {

    private static NoticeManager instance;

    private final Notice[] notices = new Notice[Notice.urls.length];

    /**
     * Made once by HomeActivity; getInstance() returns it from then on.
     */
    public NoticeManager(Context context) {
        instance = this;
    }

    public static NoticeManager getInstance() {
        return instance;
    }

    /**
     * Stores the notice under its belongTo type, replacing the one held before, and refreshes
     * the dots: the home dot while type 0, 1 or 3 has unread items, the chat dot while type 2 has.
     */
    public void saveNotice(Notice notice) {
        notices[notice.getBelongTo()] = notice;
        HomeActivity home = HomeActivity.getInstance();
        if (home != null) {
            boolean homeUnread = getCount(Notice.NOTICE_ANNOUCE_VALUE) != -1
                    || getCount(Notice.NOTICE_BILL_VALUE) != -1 || getCount(Notice.NOTICE_NOTIFY_VALUE) != -1;
            home.showNoticeDots(homeUnread, getCount(Notice.NOTICE_CHAT_VALUE) != -1 ? notices[Notice.NOTICE_CHAT_VALUE] : null);
        }
    }

    /**
     * The notice stored for a type, or null when none has arrived.
     */
    public Notice getNotice(int type) {
        return notices[type];
    }

    /**
     * Unread count for a type, or -1 when nothing is pending (no notice, or a count of 0 or less).
     */
    public int getCount(int type) {
        Notice notice = notices[type];
        return notice == null || notice.getTotal_num() <= 0 ? -1 : notice.getTotal_num();
    }

    /**
     * True once any notice is held; false again after clear().
     */
    public boolean isEnabled() {
        for (Notice notice : notices) {
            if (notice != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forgets every notice (on logout).
     */
    public void clear() {
        for (int i = 0; i < notices.length; i++) {
            notices[i] = null;
        }
    }
}
