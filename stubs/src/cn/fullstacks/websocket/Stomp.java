/*
 * Stand-in for the STOMP client library's Stomp class (cn.fullstacks.websocket), which no registry
 * serves. A small working STOMP 1.x client over org.java_websocket, written from the calls of
 * com.solnorix.websocket.manager.WebSocketManager: connect() opens the WebSocket (the given headers
 * go on the HTTP handshake) and sends CONNECT; the CONNECTED frame reports Stomp.CONNECTED to the
 * network listener; SUBSCRIBE frames wait for it; MESSAGE frames go to the listener of their
 * subscription; send() sends a SEND frame; a close reports DISCONNECTED_FROM_APP after
 * disconnect(), DISCONNECTED_FROM_OTHER otherwise.
 */
package cn.fullstacks.websocket;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Stomp {

    public static final int CONNECTED = 1;
    public static final int DISCONNECTED_FROM_OTHER = 3;
    public static final int DISCONNECTED_FROM_APP = 4;

    private final URI mUri;
    private final Map<String, String> mHeaders;
    private final ListenerWSNetwork mListener;
    private final Map<String, Subscription> mSubscriptions = new HashMap<String, Subscription>();
    /** Frames sent before the server answered CONNECT. */
    private final List<String> mPending = new ArrayList<String>();
    private final StringBuilder mBuffer = new StringBuilder();

    private WebSocketClient mSocket;
    private boolean mConnected;
    private boolean mClosedByApp;
    private int mCounter;

    public Stomp(String url, Map<String, String> headers, ListenerWSNetwork listener) {
        // http(s) addresses are taken as the ws(s) address of the same host.
        mUri = URI.create(url.replaceFirst("^(?i)http", "ws"));
        mHeaders = headers != null ? headers : new HashMap<String, String>();
        mListener = listener;
    }

    public void connect() {
        mClosedByApp = false;
        mSocket = new WebSocketClient(mUri, mHeaders) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                send("CONNECT\naccept-version:1.0,1.1,1.2\nhost:" + mUri.getHost()
                        + "\nheart-beat:0,0\n\n\u0000");
            }

            @Override
            public void onMessage(String message) {
                received(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                synchronized (Stomp.this) {
                    mConnected = false;
                }
                if (mListener != null) {
                    mListener.onState(mClosedByApp ? DISCONNECTED_FROM_APP : DISCONNECTED_FROM_OTHER);
                }
            }

            @Override
            public void onError(Exception ex) {
                // onClose follows and reports the state.
            }
        };
        mSocket.connect();
    }

    public void disconnect() {
        mClosedByApp = true;
        if (mSocket == null) {
            return;
        }
        synchronized (this) {
            if (mConnected) {
                mSocket.send("DISCONNECT\n\n\u0000");
            }
            mConnected = false;
        }
        mSocket.close();
    }

    public void subscribe(Subscription subscription) {
        String id;
        synchronized (this) {
            id = "sub-" + (mCounter++);
            subscription.setId(id);
            mSubscriptions.put(id, subscription);
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("id", id);
        headers.put("destination", subscription.getDestination());
        headers.put("ack", "auto");
        sendFrame(frame("SUBSCRIBE", headers, ""), true);
    }

    public void unsubscribe(String id) {
        synchronized (this) {
            mSubscriptions.remove(id);
        }
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("id", id);
        sendFrame(frame("UNSUBSCRIBE", headers, ""), false);
    }

    /** Sends a SEND frame; throws when the session is not connected. */
    public void send(String destination, Map<String, String> headers, String body) {
        Map<String, String> all = new HashMap<String, String>();
        if (headers != null) {
            all.putAll(headers);
        }
        all.put("destination", destination);
        synchronized (this) {
            if (!mConnected) {
                throw new IllegalStateException("STOMP session is not connected");
            }
            mSocket.send(frame("SEND", all, body));
        }
    }

    /** Sends now when connected; otherwise keeps the frame for CONNECTED when asked to. */
    private synchronized void sendFrame(String frame, boolean keep) {
        if (mConnected) {
            mSocket.send(frame);
        } else if (keep) {
            mPending.add(frame);
        }
    }

    private static String frame(String command, Map<String, String> headers, String body) {
        StringBuilder sb = new StringBuilder(command).append('\n');
        for (Map.Entry<String, String> header : headers.entrySet()) {
            sb.append(escape(header.getKey())).append(':').append(escape(header.getValue())).append('\n');
        }
        return sb.append('\n').append(body == null ? "" : body).append('\u0000').toString();
    }

    /** One WebSocket message may hold several frames, or part of one; lone EOLs are heart-beats. */
    private void received(String message) {
        List<String> frames = new ArrayList<String>();
        synchronized (mBuffer) {
            mBuffer.append(message);
            int end;
            while ((end = mBuffer.indexOf("\u0000")) >= 0) {
                frames.add(mBuffer.substring(0, end));
                mBuffer.delete(0, end + 1);
            }
        }
        for (String frame : frames) {
            handle(frame.replaceFirst("^[\r\n]+", ""));
        }
    }

    private void handle(String frame) {
        if (frame.isEmpty()) {
            return;
        }
        int headerEnd = frame.indexOf("\n\n");
        int gap = 2;
        int crlf = frame.indexOf("\r\n\r\n");
        if (crlf >= 0 && (headerEnd < 0 || crlf < headerEnd)) {
            headerEnd = crlf;
            gap = 4;
        }
        String head = headerEnd < 0 ? frame : frame.substring(0, headerEnd);
        String body = headerEnd < 0 ? "" : frame.substring(headerEnd + gap);
        String[] lines = head.split("\r?\n");
        String command = lines[0].trim();
        Map<String, String> headers = new HashMap<String, String>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                String key = unescape(lines[i].substring(0, colon));
                // A repeated header keeps its first value.
                if (!headers.containsKey(key)) {
                    headers.put(key, unescape(lines[i].substring(colon + 1)));
                }
            }
        }
        if ("CONNECTED".equals(command)) {
            synchronized (this) {
                mConnected = true;
                for (String pending : mPending) {
                    mSocket.send(pending);
                }
                mPending.clear();
            }
            if (mListener != null) {
                mListener.onState(CONNECTED);
            }
        } else if ("MESSAGE".equals(command)) {
            Subscription subscription;
            synchronized (this) {
                subscription = mSubscriptions.get(headers.get("subscription"));
            }
            if (subscription != null && subscription.getCallback() != null) {
                subscription.getCallback().onMessage(headers, body);
            }
        } else if ("ERROR".equals(command)) {
            // The server ends the session after an ERROR frame; closing reports it.
            mSocket.close();
        }
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace(":", "\\c");
    }

    private static String unescape(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                sb.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next == 'c' ? ':' : next);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
