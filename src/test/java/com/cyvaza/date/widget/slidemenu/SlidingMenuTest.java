/*
 * Checks SlidingMenu's panel animation on a real Activity. With an align width of 300,
 * showRightView slides the centre panel to translationX −300 and shows the right panel.
 * showCenterView slides it back to 0 and hides the right panel again. The assertions read the
 * panels that wrap the given views, since those are what move.
 */
package com.cyvaza.date.widget.slidemenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

    /** showRightView uncovers the right panel by moving the centre left by the align width; showCenterView covers it again. */
    @Test
    public void showRightThenCenter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlidingMenu menu = new SlidingMenu(activity);
        activity.setContentView(menu);
        View right = new TextView(activity);
        View center = new TextView(activity);
        // The align width sets how far the centre slides, giving the expected −300.
        menu.setAlignScreenWidth(300);
        menu.setRightView(right);
        menu.setCenterView(center);
        // The menu puts each view inside its own panel, and the parents are what get translated
        // and shown or hidden.
        View rightPanel = (View) right.getParent();
        View centerPanel = (View) center.getParent();

        menu.showRightView();
        // Idling the looper 500 ms lets the slide finish before the translation is read. The 0.5
        // tolerance absorbs float rounding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(-300f, centerPanel.getTranslationX(), 0.5f);
        assertEquals(View.VISIBLE, rightPanel.getVisibility());

        menu.showCenterView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0f, centerPanel.getTranslationX(), 0.5f);
        assertEquals(View.INVISIBLE, rightPanel.getVisibility());
    }
}
