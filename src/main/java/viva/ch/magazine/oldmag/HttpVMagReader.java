/*
 * Serves byte ranges of a package hosted at a URI, fetching each range with its own HTTP range
 * request through the app's AndroidHttpClient. Failures never throw: they only leave the result
 * null.
 */
package viva.ch.magazine.oldmag;

import android.net.http.AndroidHttpClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import viva.ch.app.VivaApplication;
import viva.ch.util.Log;
import viva.ch.util.NetHelper;

public class HttpVMagReader implements VMagReader {

    public static String TAG = "HttpVMagReader";

    private String uri;

    public HttpVMagReader(String uri) {
        if (uri == null) throw new NullPointerException("uri == null");
        this.uri = uri;
    }

    private HttpGet getHttpRequest(int offset, int length) {
        HttpGet request = new HttpGet(uri);
        // The end is inclusive, so offset 10 and length 5 give "bytes=10-14".
        request.setHeader("Range", "bytes=" + offset + "-"
                + (offset + length - 1));
        return request;
    }

    @Override
    public byte[] getBytes(int offset, int length) {
        AndroidHttpClient client = null;
        HttpGet request = null;
        HttpEntity entity = null;
        byte[] data = null;
        try {
            client = NetHelper.getHttpClient(VivaApplication.getAppContext());
            request = getHttpRequest(offset, length);
            if (client != null && request != null) {
                HttpResponse response = client.execute(request);
                // Only 206 Partial Content is accepted; a plain 200 carrying the full body still
                // yields null.
                if (response != null && response.getStatusLine() != null
                        && response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
                    entity = response.getEntity();
                    if (entity != null) {
                        data = EntityUtils.toByteArray(entity);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, e.toString());
        } finally {
        	// Cleanup runs on every path: the entity is consumed, the client closed and the
        	// request aborted, in that order.
        	if (entity != null) {
                try {
					entity.consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        	
            if (client != null) {
                client.close();
            }

            if (request != null) {
                request.abort();
            }
        }

        return data;
    }
}
