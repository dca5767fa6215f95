/*
 * Starts the launcher activity, SelectorActivity, and takes the first activity it asks to start.
 * It then brings that activity up with the same intent. Finally it walks the new screen's view
 * tree and prints the class name and every visible, non-empty text.
 */
package com.fenmetec;

import static com.fenmetec.Support.next;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmetec.activities.SelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would (README: "Start the app"): runs the launcher activity and prints
 * the screen it leads to, with the texts that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // If SelectorActivity starts nothing, next is null and the following line throws, which
        // fails the test.
        Intent next = next(Support.start(SelectorActivity.class));
        Activity screen = Support.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        // Runs the tasks already queued on the main looper, so that texts they set are in the
        // views before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getSimpleName() + "\n");
        texts(screen.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    /**
     * Walks the tree depth-first and adds one indented line per text. A parent that is not VISIBLE
     * returns before its children are visited, so its whole subtree is skipped. Buttons and other
     * TextView subclasses are printed too.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append("  ").append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }
}
