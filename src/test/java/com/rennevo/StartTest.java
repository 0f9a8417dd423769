/*
 * Checks the first screen of HansaActivity as the shared test base creates it: the drawer layout,
 * a visible Continue button, a progress bar and an action bar, that the engine start call was
 * made, and that pressing Continue makes window one current.
 */
package com.rennevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ProgressBar;
import com.rennevo.aos.stdacc.german.v72.R;
import org.junit.Test;

public class StartTest extends EngineTestBase {

    @Test
    public void startShowsWelcomeScreenStartsEngineAndContinueShowsWindowOne() {
        assertTrue(a.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        View cont = a.findViewById(R.id.continue_button);
        assertEquals(View.VISIBLE, cont.getVisibility());
        assertTrue(a.findViewById(R.id.progress_bar) instanceof ProgressBar);
        assertNotNull(a.getActionBar());
        assertTrue(sent("AppJniStartEngine"));

        cont.performClick();

        // Window numbers double as view ids in the switcher, so the shown view's id must match.
        assertEquals(1, a.CurrentWindow());
        assertEquals(1, switcher().getCurrentView().getId());
    }
}
