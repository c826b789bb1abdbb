/*
 * Drives the app's update check, download and install against the StandIns servers in Robolectric.
 * check dismisses every shown dialog and clicks btn_update, then shown keeps idling the main
 * looper through Launcher.settle until a showing AlertDialog's message starts with the expected
 * text. data writes a temporary folder with one updates.tsv row and points stubs.dir at it, so the
 * next request reads that table. useStandardData clears the property after each test, so later
 * tests fall back to stubs/data.
 */
package com.fenvozo.livestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.fenvozo.livestore.activities.HomeActivity;
import com.landenex.player.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.Launcher;
import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
    private static final String FAILED = "Nije moguće provjeriti ažuriranje. Provjerite internet vezu i pokušajte ponovo.";

    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
    }

    @After
    public void useStandardData() {
        System.clearProperty("stubs.dir");
    }

    /**
     * Points the stand-in at a copy of its release data with the given updates.tsv row.
     */
    private static Path data(String release) throws Exception {
        Path dir = Files.createTempDirectory("updates");
        Files.createDirectories(dir.resolve("releases"));
        // StandIns hashes the row's file when it answers the check, so the folder needs it. If the
        // file were missing, file would give null, the digest would throw and the check would fail
        // with a 500.
        Files.copy(Paths.get("stubs/data/releases/LandeNex-2.0.apk"), dir.resolve("releases/LandeNex-2.0.apk"));
        Files.write(dir.resolve("updates.tsv"), release.getBytes("UTF-8"));
        System.setProperty("stubs.dir", dir.toString());
        return dir;
    }

    /**
     * Closes the dialogs, presses the update button and waits for the dialog with the given
     * message.
     */
    private static AlertDialog check(HomeActivity activity, String message) throws Exception {
        // Without this, the second FAILED check in a row would match the dialog left by the first
        // one at once.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        activity.findViewById(R.id.btn_update).performClick();
        return shown(message);
    }

    /**
     * Waits for a shown dialog with the given message; the automatic check may show one beside it.
     */
    private static AlertDialog shown(final String message) throws Exception {
        final AlertDialog[] found = new AlertDialog[1];
        Launcher.settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    // A prefix match, because the offer text goes on with the release notes.
                    if (dialog.isShowing() && dialog instanceof AlertDialog
                            && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).startsWith(message)) {
                        found[0] = (AlertDialog) dialog;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    @Test
    public void newerReleaseIsDownloadedCheckedAndInstalled() throws Exception {
        final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AlertDialog dialog = check(activity, "Dostupna je nova verzija v2.0.\n\nFaster rails and a new sport guide.");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download runs in the background, so the looper is idled until the install activity
        // has been started.
        Launcher.settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.landenex.player.provider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The saved update must equal the served release byte for byte.
        File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "LandeNex-update.apk");
        assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/data/releases/LandeNex-2.0.apk")), Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void failedChecksAndBadDownloadsShowTheirMessages() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // A newest version code of 1 must give the up-to-date message rather than an offer.
        data("com.landenex.player\t1\t1.0\tLandeNex-2.0.apk\tfalse\tSame\n");
        check(activity, "Aplikacija je ažurirana na najnoviju verziju.");

        // Only another package has a row, so update answers success false.
        data("com.other.player\t5\t5.0\tLandeNex-2.0.apk\tfalse\tOther app\n");
        check(activity, FAILED);

        Files.delete(data("").resolve("updates.tsv"));
        check(activity, FAILED);

        Path dir = data("com.landenex.player\t2\t2.0\tLandeNex-2.0.apk\ttrue\tMandatory\n");
        AlertDialog offer = check(activity, "Dostupna je nova verzija v2.0.");
        // The hash in the offer was taken before this write, so the downloaded bytes no longer
        // match it.
        Files.write(dir.resolve("releases/LandeNex-2.0.apk"), "tampered".getBytes("UTF-8"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shown("Sigurnosna provjera preuzetog APK-a nije prošla.");
        File downloads = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // A failed check must leave neither the partial file nor the final file, and must start no
        // installer.
        assertFalse(new File(downloads, "LandeNex-update.apk.part").exists());
        assertFalse(new File(downloads, "LandeNex-update.apk").exists());
        assertTrue(shadowOf(activity).peekNextStartedActivity() == null);
    }
}
