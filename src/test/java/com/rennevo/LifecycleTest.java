/*
 * Drives the activity's lifecycle, back key, timer and progress calls and checks which engine
 * calls they log: pause and resume, a back press and the engine's answer to it, an open matrix row
 * catching back, timer ticks counted against the main looper's clock, and progress shown on the
 * welcome screen or as an overlay in the current window.
 */
package com.rennevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.rennevo.aos.stdacc.german.v72.R;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class LifecycleTest extends EngineTestBase {

    @Test
    public void pauseAndResumeReachTheEngine() {
        controller.pause();
        assertTrue(sent("AppJniPauseEngine"));
        controller.resume();
        assertTrue(sent("AppJniResumeEngine"));
    }

    @Test
    public void backAsksTheEngineAndSendsTheTaskBackOnFalse() {
        pressContinue();
        // The answer has to be set before onBackPressed, because the reply is read when the call
        // is made; a true reply keeps the task in front.
        answer("AppJniBackPressed 1", "true");
        a.onBackPressed();
        assertTrue(sent("AppJniBackPressed 1"));
        assertFalse(shadowOf(a).isTaskMovedToBack());

        // With a false reply the activity moves its task to the back rather than staying.
        answer("AppJniBackPressed 1", "false");
        a.onBackPressed();
        assertTrue(shadowOf(a).isTaskMovedToBack());
    }

    @Test
    public void backClosesAnOpenMatrixRowInstead() {
        window(3);
        a.CreateMatrix(3, 0, 5, 0, 0, 300, 200);
        // An open matrix row takes the first back press for itself and closes, so only the second
        // press reaches the engine.
        a.OpenMatrixRow(3, 0, 5, 2);
        a.onBackPressed();
        assertFalse(sent("AppJniBackPressed 3"));
        a.onBackPressed();
        assertTrue(sent("AppJniBackPressed 3"));
    }

    @Test
    public void timerCallsTheEngineOncePerInterval() {
        // The first tick is due only after a full 500 ms interval: none at 499 ms, one at 500 ms,
        // and a second after another 500 ms.
        a.StartTimer(500, 77);
        ShadowLooper looper = shadowOf(a.getMainLooper());
        looper.idleFor(Duration.ofMillis(499));
        assertEquals(0, count("OnAppTimer 77"));
        looper.idleFor(Duration.ofMillis(1));
        assertEquals(1, count("OnAppTimer 77"));
        looper.idleFor(Duration.ofMillis(500));
        assertEquals(2, count("OnAppTimer 77"));
    }

    @Test
    public void progressOnWelcomeScreenThenOverCurrentWindow() {
        a.CreateLayout(2);
        ProgressBar bar = a.findViewById(R.id.progress_bar);
        View cont = a.findViewById(R.id.continue_button);
        // On the welcome screen the bar takes the raw value 4 and the continue button stays hidden
        // until progress reaches its end.
        a.CreateProgressDialog(4, 10, "");
        assertEquals(4, bar.getProgress());
        assertEquals(View.INVISIBLE, cont.getVisibility());

        // Reaching 10 of 10 hides the bar, shows the button again and leaves window 2, so window 1
        // becomes current.
        a.CreateProgressDialog(10, 10, "");
        assertEquals(View.VISIBLE, cont.getVisibility());
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertTrue(sent("AppJniWindowIsLeftWindow 2"));
        assertEquals(1, a.CurrentWindow());
        // the master window has no content area: no overlay, and no fault
        a.CreateProgressDialog(1, 4, "Sync");

        ViewGroup content = window(3);
        // In a window's content area progress is drawn as an overlay added last, with the label
        // first and a bar second.
        a.CreateProgressDialog(3, 12, "Loading");
        RelativeLayout overlay = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
        assertEquals("Loading", ((TextView) overlay.getChildAt(0)).getText().toString());
        ProgressBar overlayBar = (ProgressBar) overlay.getChildAt(1);
        // The overlay bar holds a percentage: 3 of 12 gives 3 * 100 / 12 = 25.
        assertEquals(25, overlayBar.getProgress());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // At 12 of 12 the overlay is hidden but stays in the layout.
        a.CreateProgressDialog(12, 12, "Loading");
        assertEquals(View.INVISIBLE, overlay.getVisibility());
    }

    @Test
    public void indeterminateProgressShowsAndHidesTheIndicators() {
        pressContinue();
        window(3);
        // The title bar must exist first, as the activity indicator lives inside it and starts
        // hidden.
        a.CreateTitleBar(3, -1, 0, 1, 2, 3, "Prompt");
        View indicator = a.GetLayout(3, -1).findViewById(R.layout.activity_indicator);
        assertEquals(View.INVISIBLE, indicator.getVisibility());
        a.ShowIndeterminateProgress(true);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        a.ShowIndeterminateProgress(false);
        assertEquals(View.INVISIBLE, indicator.getVisibility());
    }
}
