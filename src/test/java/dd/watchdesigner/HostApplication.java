/*
 * Prepares the process before WatchApplication starts Parse, and offers settle for tests to wait
 * out background AsyncTask work and drain the main looper.
 */
package dd.watchdesigner;

import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.parse.Parse;

import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: grants the manifest's permissions before the app starts, as an install does,
 * and clears the Parse state that an earlier app in the same JVM left.
 */
public class HostApplication extends WatchApplication {

    @Override
    public void onCreate() {
        try {
            shadowOf(this).grantPermissions(getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
            // Parse.destroy is not public, hence reflection; it runs before super.onCreate so
            // Parse is initialized afresh.
            Method destroy = Parse.class.getDeclaredMethod("destroy");
            destroy.setAccessible(true);
            destroy.invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /** Waits for the sends that the ambient screen started, then runs what they posted back. */
    static void settle() throws Exception {
        FutureTask<Void> after = new FutureTask<Void>(() -> null);
        // The serial executor runs tasks in order, so this empty task ends only after everything
        // queued before it; get gives up after ten seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get(10, TimeUnit.SECONDS);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
