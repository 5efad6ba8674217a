package viva.ch.mag;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in for the native side of android-gif-drawable, whose library does not load on the JVM
 * (named in src/test/resources/robolectric.properties). Opening a resource behaves as the native
 * decoder does for data that is not a GIF: it throws GifIOException (NOT_GIF_FILE), so callers take
 * their IOException path. A real GIF would need the native decoder and is refused as unreadable.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected void __constructor__(AssetFileDescriptor afd) throws IOException {
		byte[] head = new byte[3];
		int code = 103; // NOT_GIF_FILE
		try {
			InputStream in = afd.createInputStream();
			if (in.read(head) == 3 && "GIF".equals(new String(head, "US-ASCII"))) {
				code = 102; // READ_FAILED: no decoder here
			}
			in.close();
		} catch (Exception e) {
			code = 101; // OPEN_FAILED
		}
		throw gifError(code);
	}

	private static IOException gifError(int code) {
		try {
			Method m = Class.forName("pl.droidsonroids.gif.GifIOException").getDeclaredMethod("fromCode", int.class);
			m.setAccessible(true);
			return (IOException) m.invoke(null, code);
		} catch (Exception e) {
			return new IOException("gif " + code);
		}
	}
}
