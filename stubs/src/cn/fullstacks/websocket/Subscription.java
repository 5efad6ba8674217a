/*
 * Stand-in for the STOMP client library's Subscription (cn.fullstacks.websocket), which no registry
 * serves: a destination and the listener of its messages. Stomp.subscribe gives it its id.
 */
package cn.fullstacks.websocket;

public class Subscription {

    private final String mDestination;
    private final ListenerSubscription mCallback;
    private String mId;

    public Subscription(String destination, ListenerSubscription callback) {
        mDestination = destination;
        mCallback = callback;
    }

    /** The id Stomp.subscribe gave it, or null before that. */
    public String getId() {
        return mId;
    }

    void setId(String id) {
        mId = id;
    }

    String getDestination() {
        return mDestination;
    }

    ListenerSubscription getCallback() {
        return mCallback;
    }
}
