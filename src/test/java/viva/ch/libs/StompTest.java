package viva.ch.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.fullstacks.websocket.ListenerSubscription;
import cn.fullstacks.websocket.ListenerWSNetwork;
import cn.fullstacks.websocket.Stomp;
import cn.fullstacks.websocket.Subscription;

/** The STOMP client stand-in against a tiny local broker: connect, subscribe, send, receive, disconnect. */
public class StompTest {

    private Broker broker;

    /** Answers CONNECT, keeps SUBSCRIBEs, and hands every SEND to the subscribers of its destination. */
    private static class Broker extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        final Map<String, String> cookies = Collections.synchronizedMap(new HashMap<String, String>());
        private final List<String[]> subscriptions = Collections.synchronizedList(new ArrayList<String[]>());
        private int messageId;

        Broker() {
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            cookies.put("Cookie", handshake.getFieldValue("Cookie"));
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            String frame = message.substring(0, message.indexOf('\u0000'));
            String[] parts = frame.split("\n\n", 2);
            String[] lines = parts[0].split("\n");
            Map<String, String> headers = new HashMap<String, String>();
            for (int i = 1; i < lines.length; i++) {
                headers.put(lines[i].substring(0, lines[i].indexOf(':')), lines[i].substring(lines[i].indexOf(':') + 1));
            }
            if ("CONNECT".equals(lines[0])) {
                conn.send("CONNECTED\nversion:1.2\n\n\u0000");
            } else if ("SUBSCRIBE".equals(lines[0])) {
                subscriptions.add(new String[]{headers.get("id"), headers.get("destination")});
            } else if ("SEND".equals(lines[0])) {
                for (String[] s : subscriptions) {
                    if (s[1].equals(headers.get("destination"))) {
                        conn.send("MESSAGE\ndestination:" + s[1] + "\nsubscription:" + s[0]
                                + "\nmessage-id:" + (messageId++) + "\n\n" + parts[1] + "\u0000");
                    }
                }
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    @After
    public void stop() throws Exception {
        if (broker != null) {
            broker.stop(1000);
        }
    }

    @Test
    public void connectSubscribeSendReceiveDisconnect() throws Exception {
        broker = new Broker();
        broker.start();
        assertTrue(broker.started.await(10, TimeUnit.SECONDS));

        final BlockingQueue<Integer> states = new LinkedBlockingQueue<Integer>();
        final BlockingQueue<String> bodies = new LinkedBlockingQueue<String>();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Cookie", "SESSION=abc");
        Stomp stomp = new Stomp("http://127.0.0.1:" + broker.getPort() + "/chat", headers, new ListenerWSNetwork() {
            @Override
            public void onState(int state) {
                states.add(state);
            }
        });
        Subscription subscription = new Subscription("/topic/chat/room/7", new ListenerSubscription() {
            @Override
            public void onMessage(Map<String, String> headers, String body) {
                bodies.add(headers.get("destination") + " " + body);
            }
        });
        stomp.connect();
        stomp.subscribe(subscription);
        assertEquals(Integer.valueOf(Stomp.CONNECTED), states.poll(10, TimeUnit.SECONDS));
        assertEquals("SESSION=abc", broker.cookies.get("Cookie"));

        stomp.send("/topic/chat/room/7", headers, "{\"content\":\"你好\"}");
        assertEquals("/topic/chat/room/7 {\"content\":\"你好\"}", bodies.poll(10, TimeUnit.SECONDS));

        stomp.unsubscribe(subscription.getId());
        stomp.disconnect();
        assertEquals(Integer.valueOf(Stomp.DISCONNECTED_FROM_APP), states.poll(10, TimeUnit.SECONDS));
    }
}
