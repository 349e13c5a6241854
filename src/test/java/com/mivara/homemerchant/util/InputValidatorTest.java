/*
 * Checks InputValidator. checkMobile returns null for an accepted number and a non-null message
 * text otherwise. isUrl separates network addresses from file paths, and calculateLength counts
 * ASCII characters as half.
 */
package com.mivara.homemerchant.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputValidatorTest {

    @Test
    public void checkMobileAcceptsElevenDigitsStartingWithOne() {
        // Eleven digits with a leading 1 are accepted.
        assertNull(InputValidator.checkMobile(RuntimeEnvironment.getApplication(), "13812345678"));
    }

    @Test
    public void checkMobileGivesTextForEmptyShortOrForeignNumbers() {
        // Rejected inputs: empty text, ten digits, a leading 2, and a letter as the eleventh
        // character.
        assertNotNull(InputValidator.checkMobile(RuntimeEnvironment.getApplication(), ""));
        assertNotNull(InputValidator.checkMobile(RuntimeEnvironment.getApplication(), "1381234567"));
        assertNotNull(InputValidator.checkMobile(RuntimeEnvironment.getApplication(), "23812345678"));
        assertNotNull(InputValidator.checkMobile(RuntimeEnvironment.getApplication(), "1381234567a"));
    }

    @Test
    public void isUrlTellsNetworkAddressesFromLocalPaths() {
        assertTrue(InputValidator.isUrl("https://cdn.example/a.jpg"));
        assertFalse(InputValidator.isUrl("/storage/emulated/0/a.jpg"));
    }

    @Test
    public void calculateLengthCountsAsciiAsHalf() {
        assertEquals(1, InputValidator.calculateLength("ab"));
        assertEquals(2, InputValidator.calculateLength("中文"));
        // Two ASCII letters count as 1, so 24 letters give 12. Two Chinese characters give 2, one
        // per character.
        assertEquals(12, InputValidator.calculateLength("abcdefghijklmnopqrstuvwx"));
    }
}
