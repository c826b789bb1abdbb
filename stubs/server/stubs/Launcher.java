/*
 * Stand-in for the TV's launcher (test class path only; Robolectric is the host here). The
 * README's start command runs it: it starts the stand-in servers, opens the app's launcher
 * activity as the TV would, waits until the labels have settled and prints the texts on screen.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvozo.livestore.utils.LandeNexLocalization;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        StandIns.start();
        Context context = RuntimeEnvironment.getApplication();
        // A TV launcher opens an app's leanback launch activity. This code takes the ordinary
        // launch intent from getLaunchIntentForPackage and builds the activity directly in
        // Robolectric, not through startActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        settleLabels(activity);
        System.out.print(texts(activity.getWindow().getDecorView()));
    }

    /**
     * Waits until no label on the screen shows the device IP or weather loading text.
     */
    public static void settleLabels(final Activity activity) throws Exception {
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String screen = texts(activity.getWindow().getDecorView());
                return !screen.contains(LandeNexLocalization.getText(activity, "bs_device_ip_loading"))
                        && !screen.contains(LandeNexLocalization.getText(activity, "bs_weather_loading"));
            }
        });
    }

    /**
     * The texts of the shown views, one a line, in layout order.
     */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /**
     * Runs the main looper until the condition holds, while background work goes on; fails after
     * 20 seconds.
     */
    public static void settle(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not settled in 20 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
