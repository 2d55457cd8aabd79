/*
 * Tests MainActivity's first-launch unpacking of data.zip into the game's external data folder,
 * the isUnzip flag it keeps in the "sp_demo" preferences, and UnzipAssets's keep-or-rewrite rule.
 * Each launch builds MainActivity with Robolectric, waits until it has started another activity
 * and is finishing, then checks that the started intent names Unity's activity.
 */
package com.example.unzip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.talveto.component.CSharp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UnzipTest {
    private static final String UNITY = "com.dsf.pickgarden.UnityPlayerActivity";

    /**
     * The folder the launch tests expect data.zip to be unpacked into, under external storage.
     */
    private static File target() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.dsf.pickgarden");
    }

    /**
     * Reads the isUnzip flag; false when it was never written.
     */
    private static boolean flag() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sp_demo", Context.MODE_PRIVATE)
                .getBoolean("isUnzip", false);
    }

    /** Launches MainActivity as Android does; returns the intent it starts. */
    private static Intent launch() throws Exception {
        final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // settle idles the main looper until an activity has been started and MainActivity is
        // finishing, and returns false if that never happens, which fails the test.
        assertTrue(CSharp.settle(() -> shadowOf(main).peekNextStartedActivity() != null && main.isFinishing()));
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void firstLaunchUnzipsThenStartsUnity() throws Exception {
        Intent started = launch();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog was shown for the unpack and has been dismissed by the time Unity's
        // activity starts.
        assertFalse(dialog.isShowing());
        assertEquals(UNITY, started.getComponent().getClassName());
        File text = new File(target(), "data/readme.txt");
        assertTrue(text.getPath(), text.isFile());
        assertTrue(flag());
        // Clears the remembered dialog so the check after the second launch sees only a dialog
        // shown by that launch.
        ShadowDialog.reset();

        // A later launch starts Unity's activity at once.
        assertEquals(UNITY, launch().getComponent().getClassName());
        // No dialog at all: with the flag set, the second launch skips the unpack.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedUnzipStillStartsTheGame() throws Exception {
        File target = target();
        target.getParentFile().mkdirs();
        // A plain file sits where the target folder should be. unZip sees that it exists, skips
        // mkdirs, and then cannot make entry files under it, so it throws IOException; the launch
        // must still reach Unity and leave the flag false.
        assertTrue(target.createNewFile());
        assertEquals(UNITY, launch().getComponent().getClassName());
        assertFalse(flag());
    }

    @Test
    public void fileAlreadyThereIsKeptUnlessRewritten() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File text = new File(target(), "data/readme.txt");
        text.getParentFile().mkdirs();
        Files.write(text.toPath(), "mine".getBytes(StandardCharsets.UTF_8));
        // With isReWrite false the readme already there keeps its own contents.
        UnzipAssets.unZip(context, "data.zip", target().getPath(), false);
        assertEquals("mine", new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8));
        UnzipAssets.unZip(context, "data.zip", target().getPath(), true);
        // With isReWrite true the zip's copy replaces it.
        assertTrue(new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8).startsWith("Placeholder"));
    }
}
