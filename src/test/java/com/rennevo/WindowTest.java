/*
 * Exercises the activity's window calls once Continue is pressed: creating, showing and removing
 * numbered layouts in the view switcher with their slide animations, reaching a window's parts by
 * negative part numbers and measuring them, the window title, and title bars built with or without
 * a prompt. Each test presses Continue first, then opens further windows with the base's window
 * helper.
 */
package com.rennevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.rennevo.aos.stdacc.german.v72.R;
import java.lang.reflect.Field;
import org.junit.Test;

public class WindowTest extends EngineTestBase {

    /**
     * Reads a TranslateAnimation field by name through reflection, so tests can check the X values
     * a slide starts or ends at.
     */
    private static float slide(Animation slide, String end) throws Exception {
        Field f = TranslateAnimation.class.getDeclaredField(end);
        f.setAccessible(true);
        return f.getFloat(slide);
    }

    @Test
    public void layoutsAreCreatedShownWithSlidesAndRemoved() throws Exception {
        pressContinue();
        Animation slideIn = switcher().getInAnimation();
        // Forward slides: the new window enters from 1 on the right and the old one leaves to -1
        // on the left.
        assertEquals(1f, slide(slideIn, "mFromXValue"), 0f);
        assertEquals(-1f, slide(switcher().getOutAnimation(), "mToXValue"), 0f);
        assertTrue(a.CreateLayout(3));
        // A second create for an existing window number returns false rather than adding a
        // duplicate.
        assertFalse(a.CreateLayout(3));
        assertTrue(a.ShowLayout(3, true));
        assertEquals(3, switcher().getCurrentView().getId());
        // Showing a window forward keeps the same in-animation object.
        assertSame(slideIn, switcher().getInAnimation());

        // after Back the next window slides the other way once, then the slides are set anew
        answer("AppJniBackPressed 3", "true");
        a.onBackPressed();
        window(4);
        assertEquals(4, switcher().getCurrentView().getId());
        // Once window 4 shows, the one-off reverse slide is gone and fresh animation objects with
        // forward values are in place.
        assertNotSame(slideIn, switcher().getInAnimation());
        assertEquals(1f, slide(switcher().getInAnimation(), "mFromXValue"), 0f);
        assertEquals(2, switcher().getChildCount());
        slideIn = switcher().getInAnimation();
        window(5);
        // Later windows reuse those fresh slides instead of making new ones.
        assertSame(slideIn, switcher().getInAnimation());
        assertEquals(5, a.CurrentWindow());

        a.RemoveLayout(4, true);
        assertNull(a.GetLayout(4, 0));
        // Removing the shown window leaves no current window, reported as -1.
        assertEquals(-1, a.CurrentWindow());
        a.CreateLayout(6);
        a.RemoveAllLayouts();
        // Window 3 is gone while window 6 stays after RemoveAllLayouts.
        assertNull(a.GetLayout(3, 0));
        assertNotNull(a.GetLayout(6, 0));
    }

    @Test
    public void windowGeometryAndTitle() {
        pressContinue();
        ViewGroup content = window(3);
        ViewGroup root = (ViewGroup) content.getParent();
        // Part 0 is the content at index 1 of the root; -1 and -4 both give the first child, -3
        // the first view inside the third child, and -2 gives nothing here.
        assertSame(root.getChildAt(1), content);
        assertSame(root.getChildAt(0), a.GetLayout(3, -1));
        assertSame(root.getChildAt(0), a.GetLayout(3, -4));
        assertSame(((ViewGroup) root.getChildAt(2)).getChildAt(0), a.GetLayout(3, -3));
        assertNull(a.GetLayout(3, -2));
        idle();

        int[] w = new int[1], h = new int[1];
        a.GetLayoutSize(3, 0, w, h);
        assertEquals(320, w[0]);
        // The width must be exactly 320, while the height is checked only to fall within a range.
        assertTrue(h[0] > 300 && h[0] < 470);
        assertEquals(320, a.GetCurrentLayoutWidth());
        a.GetLayoutSize(3, -1, w, h);
        assertEquals(a.GetCurrentLayoutHeight(), h[0]);

        a.InvalidateLayout(3);
        // Invalidation is passed on as a message naming the window number.
        assertTrue(sent("InvalidateLayout wn=3"));
        a.SetWindowTitle(3, "Customers");
        assertEquals("Customers", a.getTitle().toString());
    }

    @Test
    public void titleBarWithAndWithoutPrompt() {
        pressContinue();
        window(3);
        ViewGroup bar = a.GetLayout(3, -1);
        a.CreateTitleBar(3, -1, 0, 11, 12, 13, "Invoices");
        // With a prompt id the bar gets five children: an image first, the prompt text at index 3,
        // and a progress bar found by the activity_indicator layout id used as its view id.
        assertEquals(5, bar.getChildCount());
        assertTrue(bar.getChildAt(0) instanceof ImageView);
        TextView prompt = (TextView) bar.getChildAt(3);
        assertEquals("Invoices", prompt.getText().toString());
        assertTrue(bar.findViewById(R.layout.activity_indicator) instanceof ProgressBar);
        a.UpdateTitleBar(3, -1, "Orders");
        assertEquals("Orders", prompt.getText().toString());

        window(4);
        a.CreateTitleBar(4, -1, 0, 11, 12, -1, "Ignored");
        // With -1 as the prompt id the text is ignored and the bar keeps two children, while the
        // progress bar is still found inside the window's content.
        assertEquals(2, a.GetLayout(4, -1).getChildCount());
        assertTrue(a.GetLayout(4, 0).findViewById(R.layout.activity_indicator) instanceof ProgressBar);
    }
}
