package viva.ch;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.Closeable;
import java.io.File;
import java.lang.reflect.Field;

import standin.ApiServer;

/**
 * Starts the API stand-in (stubs/server) once for the whole test run, on a free local port with the
 * example data of stubs/data, and points the app's server setting (viva.server) at it before any
 * test class loads the app.
 *
 * Robolectric's sandbox loads its own copy of this class (and of the stand-in). So that the app and
 * the test's start().records(...) see one and the same server, the copy that calls start() takes the
 * port over from the server started by another copy (kept in the statics of the copy of the system
 * class loader). Call start() before the test's writes (e.g. in @BeforeClass): the server that takes
 * over starts again from the data folder.
 */
public class StandInListener extends RunListener {

	private static ApiServer server;
	/** This copy's server as kept in owner. */
	private static Closeable mine;
	/** Used in the system class loader's copy only: the server that holds the port now, and its port. */
	private static Closeable owner;
	private static int port;

	public static synchronized ApiServer start() throws Exception {
		Class<?> root = StandInListener.class;
		try {
			root = ClassLoader.getSystemClassLoader().loadClass(StandInListener.class.getName());
		} catch (ClassNotFoundException e) {
			// no copy in the system class loader: this copy keeps its own server
		}
		synchronized (root) {
			Field ownerField = root.getDeclaredField("owner");
			Field portField = root.getDeclaredField("port");
			ownerField.setAccessible(true);
			portField.setAccessible(true);
			Closeable current = (Closeable) ownerField.get(null);
			if (server != null && current == mine) {
				return server;
			}
			if (current != null) {
				current.close();
			}
			final ApiServer s = ApiServer.start(new File(System.getProperty("data", "stubs/data")),
					current != null ? portField.getInt(null) : 0);
			server = s;
			mine = new Closeable() {
				@Override
				public void close() {
					s.stop();
				}
			};
			ownerField.set(null, mine);
			portField.setInt(null, s.getPort());
			System.setProperty("viva.server", "http://127.0.0.1:" + s.getPort());
		}
		return server;
	}

	@Override
	public void testRunStarted(Description description) throws Exception {
		start();
	}
}
