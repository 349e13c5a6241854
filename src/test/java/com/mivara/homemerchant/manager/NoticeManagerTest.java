/*
 * Robolectric tests of NoticeManager under a plain Application, with no app-specific startup. Each
 * test builds a new manager, which getInstance then returns, and saves Notice objects made by
 * notice(). getCount gives a type's stored total, or -1 when nothing of that type is pending.
 * isEnabled turns true once a notice is saved and false again after clear.
 */
package com.mivara.homemerchant.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mivara.homemerchant.data.Notice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoticeManagerTest {

    /**
     * A notice of the given type, belongTo, with the given total_num.
     */
    private static Notice notice(int type, int total) {
        Notice notice = new Notice();
        notice.setBelongTo(type);
        notice.setTotal_num(total);
        return notice;
    }

    @Test
    public void newManagerIsTheInstanceAndHoldsNothing() {
        NoticeManager manager = new NoticeManager(RuntimeEnvironment.getApplication());
        // Constructing the manager makes it the instance getInstance returns.
        assertSame(manager, NoticeManager.getInstance());
        assertFalse(manager.isEnabled());
        assertEquals(-1, manager.getCount(Notice.NOTICE_CHAT_VALUE));
        assertNull(manager.getNotice(Notice.NOTICE_CHAT_VALUE));
    }

    @Test
    public void countIsTheStoredTotalOrMinusOneWhenNothingIsPending() {
        NoticeManager manager = new NoticeManager(RuntimeEnvironment.getApplication());
        manager.saveNotice(notice(Notice.NOTICE_BILL_VALUE, 3));
        // A total of 0 is held, yet counts as nothing pending.
        manager.saveNotice(notice(Notice.NOTICE_CHAT_VALUE, 0));
        assertTrue(manager.isEnabled());
        assertEquals(3, manager.getCount(Notice.NOTICE_BILL_VALUE));
        assertEquals(-1, manager.getCount(Notice.NOTICE_CHAT_VALUE));
        // A type never saved also counts -1.
        assertEquals(-1, manager.getCount(Notice.NOTICE_ANNOUCE_VALUE));
    }

    @Test
    public void aLaterNoticeOfATypeReplacesTheEarlierOne() {
        NoticeManager manager = new NoticeManager(RuntimeEnvironment.getApplication());
        manager.saveNotice(notice(Notice.NOTICE_NOTIFY_VALUE, 5));
        Notice read = manager.getNotice(Notice.NOTICE_NOTIFY_VALUE);
        // The stored notice is read, decremented from 5 to 4 and saved again; the count follows
        // the latest save.
        read.setTotal_num(read.getTotal_num() - 1);
        manager.saveNotice(read);
        assertEquals(4, manager.getCount(Notice.NOTICE_NOTIFY_VALUE));
    }

    @Test
    public void clearForgetsEveryNotice() {
        NoticeManager manager = new NoticeManager(RuntimeEnvironment.getApplication());
        manager.saveNotice(notice(Notice.NOTICE_ANNOUCE_VALUE, 2));
        // After clear, no type has a count and the manager reports not enabled.
        manager.clear();
        assertFalse(manager.isEnabled());
        assertEquals(-1, manager.getCount(Notice.NOTICE_ANNOUCE_VALUE));
    }
}
