/*
 * Stand-in for the STOMP client library's ListenerSubscription (cn.fullstacks.websocket), which no
 * registry serves: receives the MESSAGE frames of one subscription.
 */
package cn.fullstacks.websocket;

import java.util.Map;

public interface ListenerSubscription {
    void onMessage(Map<String, String> headers, String body);
}
