package com.rennevo;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;
import com.rennevo.aos.stdacc.german.v72.R;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as Android does; the engine's answers go in as system properties. */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTestBase {
    protected ActivityController<HansaActivity> controller;
    protected HansaActivity a;
    private final List<String> answers = new ArrayList<>();

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(HansaActivity.class).setup();
        a = controller.get();
    }

    @After
    public void clearAnswers() {
        answers.forEach(System::clearProperty);
    }

    /** The engine's answer to the call written as the stand-in logs it. */
    protected void answer(String call, String value) {
        answers.add(call);
        System.setProperty(call, value);
    }

    protected void pressContinue() {
        a.findViewById(R.id.continue_button).performClick();
    }

    /** A window of the engine's, created and shown. */
    protected ViewGroup window(int wn) {
        a.CreateLayout(wn);
        a.ShowLayout(wn, true);
        return a.GetLayout(wn, 0);
    }

    protected ViewSwitcher switcher() {
        return (ViewSwitcher) ((ViewGroup) a.findViewById(R.id.content_frame)).getChildAt(0);
    }

    protected List<String> engineCalls() {
        return ShadowLog.getLogsForTag("HansaActivity").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    protected boolean sent(String line) {
        return engineCalls().contains(line);
    }

    protected long count(String line) {
        return engineCalls().stream().filter(line::equals).count();
    }

    /**
     * Runs the action with posted work held back until it returns. The date picker's number
     * pickers post work from inside their own text filters, which must not run in the middle.
     */
    protected void deferPosts(Runnable action) {
        ShadowLooper.pauseMainLooper();
        try {
            action.run();
        } finally {
            ShadowLooper.unPauseMainLooper();
        }
    }

    /** Lays a view out as a 320 x 2000 px window would. */
    protected static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 320, 2000);
    }

    /** The dialog shown last. */
    protected static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected void idle() {
        ShadowLooper.idleMainLooper();
    }
}
