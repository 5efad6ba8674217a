/*
 * Methods a WebView page may call from JavaScript: forward to a url, pop up pictures, or dial a
 * phone number. The annotation is what exposes each method to script.
 */
package viva.ch.magazine;

import android.webkit.JavascriptInterface;

public interface JsInterface {
    @JavascriptInterface
    void actionForwardPage(String url);

    @JavascriptInterface
    void actionPopPictures(String url);

    @JavascriptInterface
    void call(String tel);
}
