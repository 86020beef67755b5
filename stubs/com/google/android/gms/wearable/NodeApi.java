// Stand-in for Google Play services' Wearable NodeApi: a connected client sees every paired watch.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.List;

public class NodeApi {

    /**
     * Rereads the watches property per call; Play services queries paired devices asynchronously.
     */
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        List<Node> nodes = new ArrayList<Node>();
        if (client.isConnected()) {
            for (String id : System.getProperty("watches", "").split(",")) {
                if (!id.trim().isEmpty()) {
                    nodes.add(new Node(id.trim()));
                }
            }
        }
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult(nodes));
    }

    /**
     * Absent from Play services' NodeApi.
     */
    boolean isConnected(GoogleApiClient client, String nodeId) {
        for (Node node : getConnectedNodes(client).await().getNodes()) {
            if (node.getId().equals(nodeId)) {
                return true;
            }
        }
        return false;
    }

    public static class GetConnectedNodesResult {

        private final List<Node> nodes;

        GetConnectedNodesResult(List<Node> nodes) {
            this.nodes = nodes;
        }

        public List<Node> getNodes() {
            return nodes;
        }
    }
}
