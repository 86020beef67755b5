// Stand-in for Google Play services' Wearable API. The paired watches are the ids listed, comma
// separated, in the system property "watches"; none by default.
package com.google.android.gms.wearable;

public class Wearable {

    /**
     * A plain Object, not an Api.
     */
    public static final Object API = new Object();
    public static final NodeApi NodeApi = new NodeApi();
    public static final MessageApi MessageApi = new MessageApi();
}
