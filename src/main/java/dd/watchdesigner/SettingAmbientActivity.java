/*
 * Shows a list of five ambient-display options and sends the chosen one to every connected
 * wearable node. A tap maps the row to an Ambient constant and starts a SendDataTask. That task
 * first blocks to fetch the connected node ids, then sends a Wearable message whose path ends with
 * the constant's name to each node. The GoogleApiClient is built and connected in onCreate, shared
 * by the task, and disconnected in onDestroy.
 */
package dd.watchdesigner;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import dd.watchdesigner.anchor.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class SettingAmbientActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * One list row: screen is the mode that is sent, title and description are string resource
     * ids, and icon is a drawable id.
     */
    public class AmbientItem {
        Ambient screen;
        int title;
        public int icon;
        int description;
    }

    /**
     * Constant names are sent as part of the message path, so renaming a constant changes the text
     * the receiving side gets.
     */
    public enum Ambient {
        normal, normal_hour_min, simple_digital, simple_analog, simple_digital_24
    }

    /**
     * Serves ambientList rows, and getItem returns the row itself; getItemId always returns 0.
     */
    public class AmbientAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ambientList.size();
        }

        @Override
        public AmbientItem getItem(int position) {
            return ambientList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(SettingAmbientActivity.this).inflate(R.layout.item_setting, null);
            }

            TextView title = (TextView) convertView.findViewById(R.id.title);
            TextView description = (TextView) convertView.findViewById(R.id.description);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

            final AmbientItem item = getItem(position);
            // The int overload of setText looks up the string resource by id.
            title.setText(item.title);
            icon.setImageResource(item.icon);
            description.setText(item.description);

            return convertView;
        }
    }

    private ArrayList<AmbientItem> ambientList;
    private ListView list;
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_ambient);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Connection starts before the list exists; SendDataTask later uses this same client for
        // node lookup and sending.
        connect();

        // Rows are added in the order normal, normal_hour_min, simple_analog, simple_digital,
        // simple_digital_24, which differs from the enum's declaration order, so position 2 sends
        // simple_analog.
        ambientList = new ArrayList<SettingAmbientActivity.AmbientItem>();
        AmbientItem am = new AmbientItem();
        am.screen = Ambient.normal;
        am.title = R.string.ambient_option_full_title;
        am.icon = R.drawable.icon_full;
        am.description = R.string.ambient_option_full_description;
        ambientList.add(am);

        AmbientItem am1 = new AmbientItem();
        am1.screen = Ambient.normal_hour_min;
        am1.icon = R.drawable.icon_hand2;
        am1.title = R.string.ambient_option_hourmin_title;
        am1.description = R.string.ambient_option_hourmin_description;
        ambientList.add(am1);

        AmbientItem am2 = new AmbientItem();
        am2.screen = Ambient.simple_analog;
        am2.icon = R.drawable.icon_hand;
        am2.title = R.string.ambient_option_simpleanalog_title;
        am2.description = R.string.ambient_option_simpleanalog_description;
        ambientList.add(am2);

        AmbientItem am3 = new AmbientItem();
        am3.screen = Ambient.simple_digital;
        am3.icon = R.drawable.icon_simple;
        am3.title = R.string.ambient_option_simpledigital_title;
        am3.description = R.string.ambient_option_simpledigital_description;
        ambientList.add(am3);

        AmbientItem am4 = new AmbientItem();
        am4.screen = Ambient.simple_digital_24;
        am4.icon = R.drawable.icon_simple2;
        am4.title = R.string.ambient_option_simpledigital24_title;
        am4.description = R.string.ambient_option_simpledigital24_description;
        ambientList.add(am4);

        list = (ListView) findViewById(R.id.list);
        list.setAdapter(new AmbientAdapter());
        list.setOnItemClickListener(this);

    }

    private void connect() {
        // The client is built with only the Wearable API added.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the connect() in onCreate, so the client's connection ends with the activity.
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This list has no header, so position indexes ambientList directly; for example, position
        // 0 gives "normal".
        String mode = ambientList.get(position).screen.name();
        // A fresh task is built per tap, because an AsyncTask instance can be executed only once.
        new SendDataTask(mode).execute();
    }

    /**
     * Runs off the main thread because getNodes blocks on await().
     */
    private class SendDataTask extends AsyncTask<Void, Void, Void> {

        String mode;

        public SendDataTask(String mode) {
            this.mode = mode;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Collection<String> nodes = getNodes();
            // Sends one message per connected node; with no nodes connected, nothing is sent.
            for (String node : nodes) {
                sendAmbientModeMessage(node);
            }
            return null;
        }

        private void sendAmbientModeMessage(String node) {
            // The path carries the whole setting, because the payload is null; for example, mode
            // simple_digital_24 gives "/setting/ambient_mode/simple_digital_24".
            final String msg = "/setting/ambient_mode/" + mode;

            Cons.log("newsevi SendDataTask msg " + msg);

            // sendMessage returns a pending result, and the callback runs when the send finishes.
            // A failure is only logged, with no retry.
            Wearable.MessageApi.sendMessage(
                    mGoogleApiClient, node, msg, null).setResultCallback(
                    new ResultCallback<MessageApi.SendMessageResult>() {
                        @Override
                        public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                            if (!sendMessageResult.getStatus().isSuccess()) {
                                Cons.log("Failed to send message with status code: "
                                        + sendMessageResult.getStatus().getStatusCode());
                            }

                            // Logs the outcome for every send, successful or not.
                            Cons.log("newsevi SendDataTask " + msg + " RESULT " + sendMessageResult.getStatus().isSuccess());

                        }
                    }
                    );
        }

        private Collection<String> getNodes() {
            // Collecting ids into a HashSet drops any duplicate node id, so each node is messaged
            // once.
            HashSet<String> results = new HashSet<String>();

            // await() blocks the task's thread until the connected-node list returns.
            NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();

            for (Node node : nodes.getNodes()) {
                results.add(node.getId());
            }

            return results;
        }
    }
}
