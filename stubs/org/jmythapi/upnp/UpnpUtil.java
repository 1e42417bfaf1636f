// Replacement for jMythAPI: finds a backend; here by trying its TCP port instead of UPnP multicast.
package org.jmythapi.upnp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

import org.jmythapi.protocol.BackendClient;

public class UpnpUtil {
	/**
	 * Tries to connect to the backend port of the host once a second. Returns the backend's location
	 * once it answers, or null when the timeout (0 = none) has run out or the thread is interrupted.
	 */
	public static URI waitForBackend(long timeoutMillis, String host) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!Thread.currentThread().isInterrupted()) {
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress(host, BackendClient.DEFAULT_PORT), 1000);
				return URI.create("myth://" + host + ":" + BackendClient.DEFAULT_PORT + "/");
			} catch (IOException e) {
				// not reachable yet
			}
			if (timeoutMillis > 0 && System.currentTimeMillis() >= end) {
				return null;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return null;
			}
		}
		return null;
	}
}
