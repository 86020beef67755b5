/*
 * Starts Parse once per process, before any activity or service is created, pointing it at the
 * application id, client key and server URL read from the app's string resources.
 */
package dd.watchdesigner;

import android.app.Application;

import com.parse.Parse;

import dd.watchdesigner.anchor.R;

public class WatchApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The backend is set in strings.xml, so MainActivity finds Parse ready.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server))
                .build());
    }
}
