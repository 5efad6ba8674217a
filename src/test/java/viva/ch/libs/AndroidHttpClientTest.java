package viva.ch.libs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.http.AndroidHttpClient;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import viva.ch.util.NetHelper;

/** The AndroidHttpClient stand-in, as NetHelper sets it up, fetches a byte range from a local server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidHttpClientTest {

    @Test
    public void netHelperClientSendsUserAgentAndRange() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = (exchange.getRequestHeaders().getFirst("User-Agent") + " "
                        + exchange.getRequestHeaders().getFirst("Range")).getBytes("UTF-8");
                exchange.sendResponseHeaders(206, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        AndroidHttpClient client = NetHelper.getHttpClient(RuntimeEnvironment.getApplication());
        try {
            HttpGet request = new HttpGet("http://127.0.0.1:" + server.getAddress().getPort() + "/mag.vmag");
            request.setHeader("Range", "bytes=10-13");
            HttpResponse response = client.execute(request);
            assertEquals(206, response.getStatusLine().getStatusCode());
            assertEquals("VIVAANDROID bytes=10-13", EntityUtils.toString(response.getEntity()));
        } finally {
            client.close();
            server.stop(0);
        }
    }
}
