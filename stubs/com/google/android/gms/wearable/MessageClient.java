// Stand-in for the Data Layer's MessageClient (see Wearable): a message reaches a connected watch,
// and the Task fails for any other node id.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class MessageClient {
    private static final AtomicInteger requestId = new AtomicInteger();

    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        for (PairedWatch watch : Wearable.watches) {
            if (watch.getId().equals(nodeId)) {
                watch.receivedPaths.add(path);
                watch.receivedData.add(data == null ? new byte[0] : data);
                return Tasks.forResult(requestId.incrementAndGet());
            }
        }
        return Tasks.forException(new IOException("Node " + nodeId + " is not connected"));
    }
}
