// Stand-in for the Data Layer's CapabilityInfo (see Wearable).
package com.google.android.gms.wearable;

import java.util.Set;

public interface CapabilityInfo {
    Set<Node> getNodes();
}
