/*
 * Pins the LinkType ordinals, because a chat link stores its type as the ordinal's number. It also
 * checks the exact text of a LOCATION link and that a non-URL address is refused.
 */
package com.mivara.homemerchant.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatLinkTypeTest {

    @Test
    public void linkTypeOrdinalsAreTheNumbersWrittenIntoLinks() {
        assertEquals(0, AppUtil.LinkType.NULL.ordinal());
        assertEquals(1, AppUtil.LinkType.NEW_BAG.ordinal());
        assertEquals(2, AppUtil.LinkType.LOGO.ordinal());
        assertEquals(3, AppUtil.LinkType.LOCATION.ordinal());
        assertEquals(4, AppUtil.LinkType.COUNTER.ordinal());
    }

    @Test
    public void locationLinkCarriesTypeThreeAndParsesBack() {
        String link = AppUtil.buildChatLink("https://map.example/p", "home", AppUtil.LinkType.LOCATION.ordinal());
        assertEquals("deyijiaapp://chatLink/?url=https://map.example/p&title=home&img=&type=3", link);
        assertEquals("3", AppUtil.parseChatLinkArgs(link)[3]);
    }

    @Test
    public void chatLinkNeedsANetworkUrl() {
        // An address that is not a network URL yields null instead of a link.
        assertNull(AppUtil.buildChatLink("not a url", "home", AppUtil.LinkType.LOCATION.ordinal()));
    }
}
