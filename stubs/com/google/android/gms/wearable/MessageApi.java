// Stand-in for Google Play services' Wearable MessageApi: a paired watch prints each path it
// receives, and received keeps them, as "<watch id> received <path>".
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageApi {

    private static final int API_NOT_CONNECTED = 17;
    private static final int TARGET_NODE_NOT_CONNECTED = 4000;

    /**
     * Absent from Play services; tests read and clear it.
     */
    public final List<String> received = new CopyOnWriteArrayList<String>();

    /**
     * Delivers before returning a finished result, while Play services sends in the background.
     */
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        int code = 0;
        if (!client.isConnected()) {
            code = API_NOT_CONNECTED;
        } else if (!Wearable.NodeApi.isConnected(client, nodeId)) {
            code = TARGET_NODE_NOT_CONNECTED;
        } else {
            String line = nodeId + " received " + path;
            System.out.println(line);
            received.add(line);
        }
        return new PendingResult<SendMessageResult>(new SendMessageResult(new Status(code)));
    }

    public static class SendMessageResult {

        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }
}
