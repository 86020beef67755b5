package dd.watchdesigner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import dd.watchdesigner.anchor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the app as Android does, from its manifest's launcher, and prints what each
 * screen shows. -Dtaps=2,5 taps list position 2 on the first screen, then 5 on the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("dd.watchdesigner.anchor");
        Activity activity = show(intent);
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) {
                continue;
            }
            ListView list = (ListView) activity.findViewById(R.id.list);
            int position = Integer.parseInt(tap.trim());
            System.out.println("tap at " + position);
            list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
            HostApplication.settle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                System.out.println("opens nothing");
            } else if (next.getComponent() != null) {
                activity = show(next);
            } else {
                System.out.println("opens " + next.getAction() + " " + next.getData());
            }
        }
        HostApplication.settle();
    }

    private static Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("screen: " + type.getSimpleName());
        print(activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
        if (view instanceof android.support.v4.view.ViewPager) {
            System.out.println("  preview pages: " + ((android.support.v4.view.ViewPager) view).getAdapter().getCount());
        }
    }
}
