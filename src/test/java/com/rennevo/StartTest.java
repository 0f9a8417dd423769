package com.rennevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;
import com.rennevo.aos.stdacc.german.v72.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsWelcomeScreenStartsEngineAndContinueShowsWindowOne() {
        HansaActivity a = Robolectric.buildActivity(HansaActivity.class).setup().get();

        assertTrue(a.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        View cont = a.findViewById(R.id.continue_button);
        assertEquals(View.VISIBLE, cont.getVisibility());
        assertTrue(a.findViewById(R.id.progress_bar) instanceof ProgressBar);
        assertNotNull(a.getActionBar());
        assertTrue(ShadowLog.getLogsForTag("HansaActivity").stream()
                .anyMatch(l -> l.msg.equals("AppJniStartEngine")));

        cont.performClick();

        assertEquals(1, a.CurrentWindow());
        ViewSwitcher vs = (ViewSwitcher) ((ViewGroup) a.findViewById(R.id.content_frame)).getChildAt(0);
        assertEquals(1, vs.getCurrentView().getId());
    }
}
