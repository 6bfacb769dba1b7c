// Stand-in for the Data Layer's Node (see Wearable).
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    boolean isNearby();
}
