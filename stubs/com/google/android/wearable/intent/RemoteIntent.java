// Stand-in for RemoteIntent of the Wear OS support library: hands the intent to every watch
// connected through the Data Layer stand-in (com.google.android.gms.wearable.Wearable).
package com.google.android.wearable.intent;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PairedWatch;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

public class RemoteIntent {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;

    public static void startRemoteActivity(Context context, Intent intent, ResultReceiver resultReceiver) {
        List<Node> nodes = Wearable.getNodeClient(context).getConnectedNodes().getResult();
        for (Node node : nodes) {
            ((PairedWatch) node).receivedIntents.add(intent);
        }
        if (resultReceiver != null) {
            resultReceiver.send(nodes.isEmpty() ? RESULT_FAILED : RESULT_OK, null);
        }
    }
}
