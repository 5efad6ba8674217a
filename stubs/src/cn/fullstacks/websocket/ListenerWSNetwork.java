/*
 * Stand-in for the STOMP client library's ListenerWSNetwork (cn.fullstacks.websocket), which no
 * registry serves: hears the connection state, one of Stomp.CONNECTED, Stomp.DISCONNECTED_FROM_OTHER
 * and Stomp.DISCONNECTED_FROM_APP.
 */
package cn.fullstacks.websocket;

public interface ListenerWSNetwork {
    void onState(int state);
}
