// Stand-in for the Wear OS Data Layer (play-services-wearable): no Google Play services and no
// paired watch exist here. It holds the watches connected through connectWatch, and its clients
// answer from them with real Tasks.
package com.google.android.gms.wearable;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Wearable {
    static final List<PairedWatch> watches = new CopyOnWriteArrayList<>();

    public static PairedWatch connectWatch(String id, boolean nearby, String... capabilities) {
        PairedWatch watch = new PairedWatch(id, nearby, capabilities);
        watches.add(watch);
        return watch;
    }

    public static void disconnectAll() {
        watches.clear();
    }

    public static NodeClient getNodeClient(Context context) {
        return new NodeClient();
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return new CapabilityClient();
    }

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient();
    }
}
