/*
 * Drives the app as a printed session, not a check: each screen prints its texts, and each tap
 * listed in taps either opens the next screen or prints the link it starts; settle before every
 * tap and at the end lets background sends and Parse events finish first.
 */
package dd.watchdesigner;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import dd.watchdesigner.anchor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app from its manifest's launcher, as Android does, and prints what each
 * screen shows. -Dtaps=2,4 taps list position 2 on the first screen, then 4 on the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class Launch {

    @Test
    public void start() throws Exception {
        // Robolectric resolves the MAIN/LAUNCHER activity; a package without one gives null here,
        // and show then fails.
        Activity activity = show(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("dd.watchdesigner.anchor"));
        // An unset property splits to one empty string, which the isEmpty check skips, so only the
        // first screen prints.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.isEmpty()) {
                settle();
                System.out.println("tap at " + tap);
                ((ListView) activity.findViewById(R.id.list)).performItemClick(null, Integer.parseInt(tap.trim()), 0);
                Intent next = shadowOf(activity).getNextStartedActivity();
                // A screen becomes the one later taps act on; a link such as mailto has no
                // component, so its data prints and taps stay here.
                if (next != null && next.getComponent() != null) {
                    activity = show(next);
                } else {
                    System.out.println("opens " + (next == null ? "nothing" : next.getData()));
                }
            }
        }
        settle();
    }

    private static Activity show(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("screen: " + screen.getSimpleName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        print(activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(View view) {
        // Order matters as ViewPager and ListView are ViewGroups too: a pager prints only its page
        // count, a list each row its adapter builds.
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewPager) {
            System.out.println("  preview pages: " + ((ViewPager) view).getAdapter().getCount());
        } else if (view instanceof ListView) {
            Adapter items = ((ListView) view).getAdapter();
            for (int i = 0; i < items.getCount(); i++) {
                print(items.getView(i, null, (ListView) view));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Gives the app's background work a second, and Parse's queued events up to five, to finish. */
    private static void settle() throws Exception {
        HostApplication.settle();
        File queue = new File(RuntimeEnvironment.getApplication().getDir("Parse", 0), "CommandCache");
        // i < 10 forces the first ten rounds; after that the loop stops once the CommandCache
        // folder is missing, with list() null, or empty.
        for (int i = 0; i < 50 && (i < 10 || queue.list() != null && queue.list().length > 0); i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }
}
