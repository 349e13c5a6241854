/*
 * Checks AppUtil's chat links. A link built from url, title and image is recognised by isChatLink
 * and isDeyiLink and parses back into url, title, image and type strings.
 */
package com.mivara.homemerchant.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's chat links: built for a message and read back from it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUtilLinksTest {

    @Test
    public void aChatLinkWithAnImageRoundTrips() {
        String link = AppUtil.buildChatLinkWithImage("http://pages.example/a.html", "新厨房", "http://img.example/a.jpg");

        assertTrue(AppUtil.isChatLink(link));
        assertTrue(AppUtil.isDeyiLink(link));
        // With an image given, the parsed type is "100" rather than one of the LinkType ordinals.
        assertArrayEquals(new String[]{"http://pages.example/a.html", "新厨房", "http://img.example/a.jpg", "100"},
                AppUtil.parseChatLinkArgs(link));
    }

    @Test
    public void aLinkWithoutTitleIsNamedLinkAndOtherTextIsNoChatLink() {
        String link = AppUtil.buildChatLink("http://pages.example/b.html", null, 0);

        // A null title parses back as "链接". Plain URL text is neither a chat link nor parseable,
        // so parseChatLinkArgs gives null.
        assertEquals("链接", AppUtil.parseChatLinkArgs(link)[1]);
        assertFalse(AppUtil.isChatLink("http://pages.example/b.html"));
        assertNull(AppUtil.parseChatLinkArgs("http://pages.example/b.html"));
    }
}
