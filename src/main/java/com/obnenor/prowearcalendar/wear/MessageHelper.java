/*
 * Static helpers over the Wearable Data Layer: path constants name each message type, node lookups
 * pick a peer, and the send methods deliver a byte payload on one path to that peer's ID.
 * getIDOfClosestNode supplies the node ID that sendMessage and sendMessageWithResult take, and
 * splitMessage breaks a received path into its segments. getAllNodes, getIDOfClosestNode and
 * sendMessage block through Tasks.await, so they must run off the main thread, where Tasks.await
 * throws IllegalStateException.
 */
package com.obnenor.prowearcalendar.wear;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class MessageHelper {
    /**
     * Capability name that getIDOfClosestNode queries, so only nodes advertising it can be
     * returned.
     */
    public static final String CAPABILITY_CALENDAR = "sync_dsp_cal";

    public static final String PATH_UPDATE_INT = "/update/int/";
    public static final String PATH_UPDATE_BOOLEAN = "/update/bool/";

    public static final String PATH_QUERY_EVENTS_FOR_MONTH_CAL_DEVICE = "/mobile/query/events_month_cal/";
    public static final String PATH_RETURNED_EVENTS_MONTH_CAL = "/mobile/result/events_month_cal/";

    public static final String PATH_QUERY_EVENTS_FOR_DAY = "/mobile/query/events_day/";
    public static final String PATH_RETURNED_EVENTS_FOR_DAY = "/mobile/result/events_for_day/";

    public static final String PATH_QUERY_EVENTS_FOR_RANGE = "/mobile/query/events_for_range/";
    public static final String PATH_RETURNED_EVENTS_FOR_RANGE = "/mobile/result/events_for_range";

    public static final String PATH_POST_NEW_EVENT = "/mobile/post/new_event";
    public static final String PATH_SUCCESS_POST_NEW_EVENT = "/mobile/success/post/new_event";

    public static final String PATH_DELETE_EVENT = "/mobile/delete/event/";
    public static final String PATH_SUCCESS_DELETE_EVENT = "/mobile/success/delete/event";

    public static final String PATH_QUERY_CALENDARS = "/mobile/query/calendars";
    public static final String PATH_RETURNED_CALENDARS = "/mobile/result/calendars";

    public static final String PATH_ERROR_PERMISSION_NOT_GRANTED = "/error/no_cal_perm";

    public static final String PATH_SYNC_INITIAL = "/sync/initial";
    public static final String PATH_SYNC_SETTINGS = "/sync/settings";
    public static final String PATH_SYNC_INITIAL_RESULT_EVENTS = "/sync/result/initial/events";
    public static final String PATH_SYNC_INITIAL_RESULT_DAYS = "/sync/result/initial/days";
    public static final String PATH_SYNC_INITIAL_FINISH = "/sync/result/initial/finish";

    public static final String PATH_LAUNCH_APP = "/pro_cal/launch";

    /**
     * Blocks until the connected-node list is ready; a failed task surfaces as ExecutionException.
     */
    public static List<Node> getAllNodes(Context context) throws ExecutionException, InterruptedException {
        Task<List<Node>> nodes = Wearable.getNodeClient(context).getConnectedNodes();

        return Tasks.await(nodes);
    }

    public static String getIDOfClosestNode(Context context) throws ExecutionException, InterruptedException {
        String result = null;

        // FILTER_REACHABLE keeps only nodes currently reachable, whether directly or through other
        // nodes.
        Task<CapabilityInfo> capabilityInfo = Wearable.getCapabilityClient(context)
                .getCapability(CAPABILITY_CALENDAR, CapabilityClient.FILTER_REACHABLE);



        Set<Node> nodes = Tasks.await(capabilityInfo).getNodes();

        // Returns the first nearby node in the set's iteration order, so with several nearby nodes
        // any one of them may be chosen; if none is nearby, the result stays null.
        for (Node node : nodes) {
            if (node.isNearby()) {
                result = node.getId();
                break;
            }

        }


        return result;
    }

    public static void sendMessage(Context context, String nodeID, String path, byte[] data)
            throws InterruptedException, ExecutionException {
        // Waits for delivery, so a send failure propagates to the caller as ExecutionException.
        Tasks.await(Wearable.getMessageClient(context).sendMessage(nodeID, path, data));
    }

    /**
     * Returns at once; the listeners are added without an executor, so they run on the main thread
     * once the send task completes.
     */
    public static void sendMessageWithResult(Context context, String nodeID, String path, byte[] data, OnFailureListener failureListener, OnSuccessListener onSuccessListener) {
        Wearable.getMessageClient(context).sendMessage(nodeID, path, data)
                .addOnSuccessListener(onSuccessListener)
                .addOnFailureListener(failureListener);

    }

    /**
     * Example: "/update/int/5" splits to ["", "update", "int", "5"] and returns ["update", "int",
     * "5"]; String.split drops trailing empty strings, so a trailing '/' adds no empty last
     * element.
     */
    public static String[] splitMessage(String message) {
        String[] splitMessage = message.split("/");

        String[] result;

        //a leading '/' makes split return an empty first element
        if (splitMessage[0].isEmpty()) {
            // One slot shorter than the split, to drop the leading empty element; for an empty
            // message, split returns [""] and the result is an empty array.
            result = new String[splitMessage.length - 1];

            for (int i = 1; i < splitMessage.length; i++) {
                result[i - 1] = splitMessage[i];
            }
        } else {
            result = splitMessage;
        }


        return result;
    }
}
