/*
 * A started service with no binding: onBind always returns null.
 */
package dd.watchdesigner.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WatchService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
