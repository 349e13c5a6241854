/*
 * Tests the ActivityStack singleton with two distinct Activity subclasses that Robolectric builds.
 * Because the instance outlives each test, setUp first empties it and then adds the first
 * activity, then the second. The tests check membership by exact class, which activity is on top,
 * finishing by class and finishing everything.
 */
package com.mivara.homemerchant;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.mivara.homemerchant.manager.ActivityStack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityStackTest {
    /**
     * Two separate subclasses, so lookups by class can tell the two entries apart.
     */
    public static class FirstActivity extends Activity {
    }

    public static class SecondActivity extends Activity {
    }

    private final ActivityStack stack = ActivityStack.getInstance();
    private Activity first;
    private Activity second;

    @Before
    public void setUp() {
        // The singleton keeps entries between test methods, so it is emptied before each test.
        stack.finishAll();
        // get() returns the activity without running any lifecycle callbacks.
        first = Robolectric.buildActivity(FirstActivity.class).get();
        second = Robolectric.buildActivity(SecondActivity.class).get();
        stack.addActivity(first);
        stack.addActivity(second);
    }

    @Test
    public void openClassesCountUntilRemoved() {
        assertTrue(stack.containsActivity(FirstActivity.class));
        assertTrue(stack.containsActivity(SecondActivity.class));
        // The base class does not match, which shows that lookup uses the exact class and not
        // subclasses.
        assertFalse(stack.containsActivity(Activity.class));

        // Removing the entry alone is enough for its class to stop counting.
        stack.removeActivity(first);
        assertFalse(stack.containsActivity(FirstActivity.class));
    }

    @Test
    public void lastAddedIsTheTop() {
        // The second activity was added last in setUp, so it is the top.
        assertSame(second, stack.getTopActivity());
        assertTrue(stack.isTopActivity(SecondActivity.class));
        assertFalse(stack.isTopActivity(FirstActivity.class));
    }

    @Test
    public void finishActivityFinishesOnlyThatClass() {
        stack.finishActivity(FirstActivity.class);

        // The activity is both finished and removed from the stack, while the other one is left
        // untouched.
        assertTrue(first.isFinishing());
        assertFalse(stack.containsActivity(FirstActivity.class));
        assertFalse(second.isFinishing());
        assertTrue(stack.containsActivity(SecondActivity.class));
    }

    @Test
    public void finishAllEmptiesTheStack() {
        stack.finishAll();

        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
        assertFalse(stack.containsActivity(SecondActivity.class));
        // An empty stack reports no top activity, returning null rather than throwing.
        assertNull(stack.getTopActivity());
    }
}
