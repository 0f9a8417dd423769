package com.rennevo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.rennevo.aos.stdacc.german.v72.R;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start here: creates HansaActivity as Android does, presses Continue and writes a
 * picture of the screen to target/screen.png. Not part of the test run:
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        HansaActivity a = Robolectric.buildActivity(HansaActivity.class).setup().get();
        a.findViewById(R.id.continue_button).performClick();
        ShadowLooper.idleMainLooper();
        View root = a.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/screen.png");
    }
}
