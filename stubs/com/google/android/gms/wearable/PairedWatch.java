// Stand-in for a watch paired with the phone (see Wearable): what it advertises and what it has
// received.
package com.google.android.gms.wearable;

import android.content.Intent;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PairedWatch implements Node {
    private final String id;
    private final boolean nearby;
    final List<String> capabilities;
    public final List<String> receivedPaths = new CopyOnWriteArrayList<>();
    public final List<byte[]> receivedData = new CopyOnWriteArrayList<>();
    public final List<Intent> receivedIntents = new CopyOnWriteArrayList<>();

    PairedWatch(String id, boolean nearby, String... capabilities) {
        this.id = id;
        this.nearby = nearby;
        this.capabilities = Arrays.asList(capabilities);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean isNearby() {
        return nearby;
    }
}
