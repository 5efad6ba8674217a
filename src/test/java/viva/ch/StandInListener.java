package viva.ch;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;

import standin.ApiServer;

/**
 * Starts the API stand-in (stubs/server) once for the whole test run, on a free local port with the
 * example data of stubs/data, and points the app's server setting (viva.server) at it before any
 * test class loads the app.
 */
public class StandInListener extends RunListener {

	private static ApiServer server;

	public static synchronized ApiServer start() throws Exception {
		if (server == null) {
			server = ApiServer.start(new File(System.getProperty("data", "stubs/data")), 0);
			System.setProperty("viva.server", "http://127.0.0.1:" + server.getPort());
		}
		return server;
	}

	@Override
	public void testRunStarted(Description description) throws Exception {
		start();
	}
}
