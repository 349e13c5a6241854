/*
 * Shows an ActionSheet inside a Robolectric activity and taps its views by their visible text. An
 * item sheet reports the tapped label to its ActionListener. A choice sheet built with "2" calls
 * the matching ChoiceDialogListener method, and its cancel entry dismisses it.
 */
package com.mivara.homemerchant.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionSheetTest {

    /**
     * Searches the sheet's window for views showing the text. Asserting exactly one match keeps a
     * missing or duplicated label from tapping the wrong view.
     */
    private static void click(ActionSheet sheet, String text) {
        ArrayList<View> found = new ArrayList<View>();
        sheet.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.get(0).performClick();
    }

    @Test
    public void itemTapReportsTheChosenText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActionSheet sheet = new ActionSheet(activity);
        final String[] chosen = new String[1];
        sheet.setItems(1, "复制", "删除");
        // The listener is in place before show and the tap, so the tap's text reaches it.
        sheet.setActionListener(new ActionSheet.ActionListener() {
            @Override
            public void onItemClick(ActionSheet sheet, View item, String text) {
                chosen[0] = text;
            }
        });
        sheet.show();

        click(sheet, "删除");
        assertEquals("删除", chosen[0]);
    }

    @Test
    public void choiceSheetCallsTheChosenChoiceAndCancelDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActionSheet sheet = new ActionSheet(activity, "2");
        final boolean[] second = new boolean[1];
        sheet.setChoiceDialogListener(new ActionSheet.ChoiceDialogListener() {
            @Override
            public void onSecondChoice() {
                second[0] = true;
            }
        });
        sheet.show();

        // In this sheet the label "高德地图" is expected to trigger onSecondChoice.
        click(sheet, "高德地图");
        assertTrue(second[0]);
        click(sheet, "取消");
        // Tapping "取消" is expected to dismiss the dialog, which the isShowing check confirms.
        assertFalse(sheet.isShowing());
    }
}
