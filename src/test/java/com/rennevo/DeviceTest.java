/*
 * Covers the activity's device services: a stored password, the standby wake lock, intents for
 * URLs, printing and installing, asset copying into the work directory, and device facts and
 * logging. Each test calls the activity directly and checks the result through Robolectric
 * shadows, started intents, files on disk or the captured log. No test opens a window.
 */
package com.rennevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

public class DeviceTest extends EngineTestBase {

    @Test
    public void storedPasswordIsKeptAndDeleted() {
        // GetPassword reports through stored[0] whether a password is kept, and returns null when
        // none is.
        boolean[] stored = new boolean[1];
        assertNull(a.GetPassword(stored));
        assertTrue(a.StorePassword("s3cret"));
        assertEquals("s3cret", a.GetPassword(stored));
        assertTrue(stored[0]);
        a.DeletePassword();
        assertNull(a.GetPassword(stored));
        assertFalse(stored[0]);
    }

    @Test
    public void standbyTakesAndReleasesTheWakeLock() {
        a.SetAllowStandby(true);
        // The wake lock exists after the first call, and the later calls acquire and release that
        // same lock.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertFalse(lock.isHeld());
        a.SetAllowStandby(false);
        assertTrue(lock.isHeld());
        a.SetAllowStandby(true);
        assertFalse(lock.isHeld());
        // disallowed twice, one allow lets the device sleep
        a.SetAllowStandby(false);
        a.SetAllowStandby(false);
        a.SetAllowStandby(true);
        assertFalse(lock.isHeld());
    }

    @Test
    public void urlPrintAndInstallerIntents() throws Exception {
        // OpenURL starts an ACTION_VIEW intent for the given address.
        assertTrue(a.OpenURL("http://localhost/help"));
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost/help", view.getDataString());

        // Printing hands printtmp.pdf from the files directory to one fixed app package, typed
        // application/pdf.
        assertTrue(a.PrintDocEndJob());
        Intent print = shadowOf(a).getNextStartedActivity();
        assertEquals("com.dynamixsoftware.printershare", print.getPackage());
        assertEquals("file://" + a.getFilesDir().getAbsolutePath() + "/printtmp.pdf", print.getDataString());
        assertEquals("application/pdf", print.getType());
        // With activity checking on, an intent that no activity resolves fails to start and
        // PrintDocEndJob returns false; the checking is switched off again afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(a.PrintDocEndJob());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // RunInstaller takes a name relative to the work dir, moves the file to the public
        // Downloads folder, so the local copy disappears, and starts an install intent for it.
        File local = new File(a.GetWorkDir() + "update.apk");
        Files.write(local.toPath(), "apk".getBytes());
        assertTrue(a.RunInstaller("update.apk"));
        assertFalse(local.exists());
        File installed = new File(downloads, "update.apk");
        assertEquals("apk", new String(Files.readAllBytes(installed.toPath())));
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(installed.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void assetsAreCopiedOncePerVersion() {
        String dir = a.GetWorkDir();
        // Copying writes the marker file apk.copied.72; the images asset folder is not copied.
        a.CopyAssetsToLocalStorage(72);
        assertEquals("top\n", read(dir + "top.txt"));
        assertEquals("tune\n", read(dir + "tune"));
        assertFalse(new File(dir + "images").exists());
        assertTrue(new File(dir + "apk.copied.72").exists());

        new File(dir + "top.txt").delete();
        // The marker for 72 makes the copy skip, so the deleted file stays gone; version 73 has no
        // marker and copies again.
        a.CopyAssetsToLocalStorage(72);
        assertFalse(new File(dir + "top.txt").exists());
        a.CopyAssetsToLocalStorage(73);
        assertTrue(new File(dir + "top.txt").exists());
    }

    private static String read(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()));
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void deviceFacts() {
        // The work dir ends in a slash, so callers append file names directly.
        assertEquals(a.getFilesDir().getAbsolutePath() + "/", a.GetWorkDir());
        assertEquals(Locale.getDefault().toString(), a.GetDeviceLanguage());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), a.GetDeviceOSVersion());

        assertFalse(a.IsAndroidTablet());
        assertFalse(a.IsAndroidTabletSmall());
        // The large qualifier counts as a small tablet, xlarge as a tablet but not small, and
        // normal as neither; each case needs a new activity built after the qualifier changes.
        RuntimeEnvironment.setQualifiers("large");
        HansaActivity large = Robolectric.buildActivity(HansaActivity.class).setup().get();
        assertTrue(large.IsAndroidTablet());
        assertTrue(large.IsAndroidTabletSmall());
        RuntimeEnvironment.setQualifiers("xlarge");
        HansaActivity xlarge = Robolectric.buildActivity(HansaActivity.class).setup().get();
        assertTrue(xlarge.IsAndroidTablet());
        assertFalse(xlarge.IsAndroidTabletSmall());
        RuntimeEnvironment.setQualifiers("normal");

        // Log writes at INFO and LogError at ERROR, both under the tag HansaActivity.
        a.Log("engine says hi");
        a.LogError("engine failed");
        assertTrue(ShadowLog.getLogsForTag("HansaActivity").stream()
                .anyMatch(l -> l.type == Log.INFO && l.msg.equals("engine says hi")));
        assertTrue(ShadowLog.getLogsForTag("HansaActivity").stream()
                .anyMatch(l -> l.type == Log.ERROR && l.msg.equals("engine failed")));
    }
}
