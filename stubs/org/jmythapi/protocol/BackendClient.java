// Replacement for jMythAPI: the TCP client that sends commands to a backend and receives its events.
package org.jmythapi.protocol;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jmythapi.protocol.events.IMythEvent;
import org.jmythapi.protocol.events.IMythEventListener;
import org.jmythapi.protocol.events.impl.ClientErrorEvent;

/**
 * Wire format: each request is the object array { command, args }, each answer one object; a
 * Throwable answer is thrown as an IOException. The event connection sends { "EVENTS", {} }, reads
 * Boolean.TRUE and then IMythEvent objects.
 */
public class BackendClient {
	public static final int DEFAULT_PORT = 6543;
	private static final int DEFAULT_TIMEOUT = 5000;

	private final String host;
	private final int port;
	private final List<IMythEventListener<IMythEvent<?>>> listeners = new CopyOnWriteArrayList<>();
	private int timeout = DEFAULT_TIMEOUT;
	private Socket socket;
	private ObjectOutputStream out;
	private ObjectInputStream in;
	private Socket eventSocket;
	private volatile boolean closed;

	public BackendClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/** Opens the command connection (timeout 0 = default); a refused connect throws the ConnectException. */
	public void connect(int timeoutMillis) throws IOException {
		timeout = timeoutMillis == 0 ? DEFAULT_TIMEOUT : timeoutMillis;
		closed = false;
		socket = open();
		out = new ObjectOutputStream(socket.getOutputStream());
		out.flush();
		in = new ObjectInputStream(socket.getInputStream());
	}

	public synchronized Object call(String command, Object... args) throws IOException {
		return send(out, in, command, args);
	}

	public void addEventListener(IMythEventListener<IMythEvent<?>> listener) {
		listeners.add(listener);
	}

	/** Opens the event connection; a daemon thread hands each event to the listeners. */
	public void openEventConnection() throws IOException {
		eventSocket = open();
		ObjectOutputStream eventOut = new ObjectOutputStream(eventSocket.getOutputStream());
		eventOut.flush();
		final ObjectInputStream eventIn = new ObjectInputStream(eventSocket.getInputStream());
		send(eventOut, eventIn, "EVENTS");
		Thread reader = new Thread("BackendClient events " + host + ":" + port) {
			@Override
			public void run() {
				readEvents(eventIn);
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	public boolean isConnected() {
		return socket != null && !closed;
	}

	/** Closes both connections; the listeners get no error event for this. */
	public void close() {
		closed = true;
		close(eventSocket);
		close(socket);
	}

	private Socket open() throws IOException {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, port), timeout);
		} catch (IOException e) {
			s.close();
			throw e;
		}
		return s;
	}

	private static Object send(ObjectOutputStream out, ObjectInputStream in, String command, Object... args)
			throws IOException {
		out.writeObject(new Object[] { command, args });
		out.flush();
		out.reset();
		Object answer;
		try {
			answer = in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e.getMessage(), e);
		}
		if (answer instanceof Throwable) {
			Throwable t = (Throwable) answer;
			throw new IOException(t.getMessage(), t);
		}
		return answer;
	}

	private void readEvents(ObjectInputStream eventIn) {
		Exception error;
		try {
			while (true) {
				fire((IMythEvent<?>) eventIn.readObject());
			}
		} catch (Exception e) {
			error = e;
		}
		if (!closed) {
			fire(new ClientErrorEvent(error));
		}
	}

	private void fire(IMythEvent<?> event) {
		for (IMythEventListener<IMythEvent<?>> listener : listeners) {
			listener.fireEvent(event);
		}
	}

	private static void close(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
