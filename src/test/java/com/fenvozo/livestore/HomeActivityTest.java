/*
 * Drives HomeActivity under Robolectric, with StandIns.start() run before each test. start() takes
 * the activity through its lifecycle to resumed, then passes it through Launcher.settleLabels
 * before any label is read, and text() reads a TextView by its id. The tests cover the labels and
 * the three screen buttons, the language dialog and the recreated screen, and the boot
 * notification. They also cover the language ranking, text lookup falling back to its key, and the
 * fallbacks shown when stubs.dir points at an empty directory.
 */
package com.fenvozo.livestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.fenvozo.livestore.activities.HomeActivity;
import com.fenvozo.livestore.activities.MovieActivity;
import com.fenvozo.livestore.activities.SeriesActivity;
import com.fenvozo.livestore.helper.PreferenceHelper;
import com.fenvozo.livestore.models.LanguageModel;
import com.fenvozo.livestore.utils.LandeNexLanguageComparator;
import com.fenvozo.livestore.utils.LandeNexLocalization;
import com.landenex.player.R;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Launcher;
import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
    }

    private HomeActivity start() throws Exception {
        return settled(Robolectric.buildActivity(HomeActivity.class).setup().get());
    }

    private HomeActivity settled(HomeActivity activity) throws Exception {
        Launcher.settleLabels(activity);
        return activity;
    }

    private static String text(HomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsEveryLabelAndOpensTheScreens() throws Exception {
        // commit() writes synchronously, so the account is stored before the activity is built.
        // The JSON keys follow LoginModel's field names.
        context.getSharedPreferences(PreferenceHelper.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(PreferenceHelper.LOGIN_MODEL, "{\"status\":\"Active\",\"active_cons\":\"1\",\"max_connections\":\"2\",\"exp_date\":1893499200}")
                .commit();
        HomeActivity activity = start();

        // The expected pattern is two-digit hours and minutes, three spaces, then a two-digit day
        // and month and a four-digit year.
        assertTrue(text(activity, R.id.txt_clock).matches("\\d\\d:\\d\\d   \\d\\d\\.\\d\\d\\.\\d{4}"));
        assertEquals("v1.0", text(activity, R.id.txt_version));
        // With no language code stored, the labels are expected in Croatian.
        assertEquals("Odgovor servera:  Aktivan", text(activity, R.id.txt_username));
        assertEquals("Aktivno:  1/2  Vrijedi do:  01.01.2030", text(activity, R.id.txt_max_connections));
        assertEquals("IP uređaja:  127.0.0.1", text(activity, R.id.txt_url));
        assertEquals("🌤 21°C  Zagreb", text(activity, R.id.txt_expired));
        assertEquals("Filmovi", text(activity, R.id.btn_movies));
        assertEquals("Serije", text(activity, R.id.btn_series));
        assertEquals("Sport", text(activity, R.id.btn_sport));
        assertEquals("Ažuriranje", text(activity, R.id.btn_update));
        assertEquals("Jezik", text(activity, R.id.btn_language));

        int[] buttons = {R.id.btn_movies, R.id.btn_series, R.id.btn_sport};
        Class<?>[] screens = {MovieActivity.class, SeriesActivity.class, SportActivity.class};
        // getNextStartedActivity removes the intent it returns, so each pass sees only the screen
        // its own click started, in the order of the two arrays.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void chosenLanguageIsStoredAndShown() throws Exception {
        HomeActivity activity = start();
        activity.findViewById(R.id.btn_language).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // hr ranks first, so English is item 1.
        assertEquals(Arrays.asList("hrvatski", "English"), Arrays.asList(shadowOf(dialog).getItems()));

        // The code is stored at once. Idling the main looper then runs recreate(), which destroys
        // this activity and resumes a new one, found here through the lifecycle registry.
        shadowOf(dialog).clickOnItem(1);
        assertEquals("en", new PreferenceHelper(context).getSharedPreferenceLanguageCode());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isDestroyed());
        HomeActivity recreated = settled((HomeActivity) ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(Stage.RESUMED).iterator().next());
        // The new instance reads en in onCreate, so its labels are English.
        assertEquals("Movies", text(recreated, R.id.btn_movies));
        assertEquals("Device IP:  127.0.0.1", text(recreated, R.id.txt_url));
    }

    @Test
    public void bootPostsTheNotificationThatOpensHome() {
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by its id. Its PendingIntent keeps the intent the receiver
        // built, which must target HomeActivity and carry FLAG_ACTIVITY_NEW_TASK.
        Notification notification = shadowOf(manager).getNotification(16979);
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void languagesRankHrFirstAndUnknownOrNullLast() {
        List<LanguageModel> languages = new ArrayList<>();
        for (String code : new String[] {null, "xx", "de", "EN", "hr"}) {
            // Code and name are the same string here, so the expected order holds whichever field
            // the comparator uses.
            languages.add(new LanguageModel(code, code));
        }
        Collections.sort(languages, new LandeNexLanguageComparator());
        List<String> codes = new ArrayList<>();
        for (LanguageModel language : languages) {
            codes.add(language.getCode());
        }
        assertEquals(Arrays.asList("hr", "EN", "de", null, "xx"), codes);
    }

    @Test
    public void textFallsBackToItsName() {
        assertEquals("Filmovi", LandeNexLocalization.getText(context, "bs_movies"));
        // A key with no text comes back unchanged.
        assertEquals("bs_no_such_text", LandeNexLocalization.getText(context, "bs_no_such_text"));
    }

    @Test
    public void failedLookupsShowTheFallbacksAndNoLoginNoFooter() throws Exception {
        // Points stubs.dir at a new empty directory, and the finally block clears it so later
        // tests run without it.
        System.setProperty("stubs.dir", Files.createTempDirectory("empty").toString());
        try {
            HomeActivity activity = start();
            assertEquals("☁ Weather unavailable", text(activity, R.id.txt_expired));
            assertTrue(text(activity, R.id.txt_url).matches("IP uređaja:  (\\d+\\.\\d+\\.\\d+\\.\\d+|Unavailable)"));
            assertTrue(!text(activity, R.id.txt_url).contains("127.0.0.1"));
            // No login was stored in this test, so both account lines are hidden.
            assertEquals(View.GONE, activity.findViewById(R.id.txt_username).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.txt_max_connections).getVisibility());
        } finally {
            System.clearProperty("stubs.dir");
        }
    }
}
