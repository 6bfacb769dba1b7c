// Stand-in for the Data Layer's CapabilityClient (see Wearable): every connected watch is
// reachable.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Ignores filter, so any connected watch advertising the name counts, nearby or not.
 */
public class CapabilityClient {
    public static final int FILTER_REACHABLE = 1;

    public Task<CapabilityInfo> getCapability(String name, int filter) {
        final Set<Node> nodes = new LinkedHashSet<>();
        for (PairedWatch watch : Wearable.watches) {
            if (watch.capabilities.contains(name)) {
                nodes.add(watch);
            }
        }
        return Tasks.forResult((CapabilityInfo) () -> nodes);
    }
}
