/*
 * Stand-in for the MythTV backend: listens on TCP 127.0.0.1:6543 and answers the requests of the
 * jMythAPI replacement's BackendClient from the in-memory BackendState. With --mac it starts
 * asleep and opens its port only after a Wake-on-LAN magic packet for that MAC on UDP 127.0.0.1:9.
 */
package mythbackend;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jmythapi.protocol.events.IMythEvent;

public class MythBackend {
	public static final int PORT = 6543;
	private static final int WOL_PORT = 9;

	private final String mac;
	private File dir;
	private BackendState state;
	private DatagramSocket wol;
	private ServerSocket server;
	private volatile boolean stopped;
	private final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();
	private final List<Thread> threads = new CopyOnWriteArrayList<Thread>();
	/** Connections that asked for EVENTS; guarded by the state's lock. */
	private final List<ObjectOutputStream> eventStreams = new ArrayList<ObjectOutputStream>();

	public MythBackend(String macOrNull) {
		mac = macOrNull;
	}

	public static void main(String[] args) throws IOException {
		String mac = args.length >= 2 && "--mac".equals(args[0]) ? args[1] : null;
		final MythBackend backend = new MythBackend(mac);
		Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
		backend.start();
	}

	/** Returns once listening: on TCP, or with a MAC on UDP for the magic packet. */
	public void start() throws IOException {
		dir = Files.createTempDirectory("mythbackend").toFile();
		if (mac == null) {
			listen();
			return;
		}
		wol = new DatagramSocket(null);
		wol.setReuseAddress(true);
		wol.bind(new InetSocketAddress("127.0.0.1", WOL_PORT));
		thread("MythBackend-WOL", this::sleep);
	}

	public void stop() {
		stopped = true;
		close(wol);
		close(server);
		for (Socket socket : sockets) {
			close(socket);
		}
		for (Thread thread : threads) {
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
			dir.delete();
		}
	}

	public File getRecordingFile(String baseName) {
		return new File(dir, baseName);
	}

	private void sleep() {
		byte[] buf = new byte[1024];
		DatagramPacket packet = new DatagramPacket(buf, buf.length);
		try {
			do {
				packet.setLength(buf.length);
				wol.receive(packet);
			} while (!isMagicPacket(packet));
			wol.close();
			listen();
		} catch (IOException e) {
			if (!stopped) {
				e.printStackTrace();
			}
		}
	}

	/** 6 x 0xFF, then the MAC 16 times. */
	private boolean isMagicPacket(DatagramPacket packet) {
		String[] hex = mac.split("[:-]");
		byte[] data = packet.getData();
		if (packet.getLength() < 102) {
			return false;
		}
		for (int i = 0; i < 102; i++) {
			int expected = i < 6 ? 0xFF : Integer.parseInt(hex[(i - 6) % 6], 16);
			if ((data[packet.getOffset() + i] & 0xFF) != expected) {
				return false;
			}
		}
		return true;
	}

	/** Works the state out (so "now" is the time of waking) and opens the TCP port. */
	private void listen() throws IOException {
		state = new BackendState(dir);
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", PORT));
		thread("MythBackend-accept", this::accept);
		System.out.println("MythTV backend stand-in listening on 127.0.0.1:" + PORT);
	}

	private void accept() {
		try {
			while (!stopped) {
				final Socket socket = server.accept();
				sockets.add(socket);
				thread("MythBackend-connection", () -> serve(socket));
			}
		} catch (IOException e) {
			// server socket closed
		}
	}

	private void serve(Socket socket) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			while (true) {
				Object[] request = (Object[]) in.readObject();
				String command = (String) request[0];
				synchronized (state) {
					Object answer;
					if ("EVENTS".equals(command)) {
						eventStreams.add(out);
						answer = Boolean.TRUE;
					} else {
						try {
							// A failing command is answered with the exception object itself,
							// which the client rethrows, rather than with the error reply string a
							// real backend would send.
							answer = state.handle(command, (Object[]) request[1]);
						} catch (Exception e) {
							answer = e;
						}
					}
					try {
						send(out, answer);
					} finally {
						for (IMythEvent<?> event : state.takeEvents()) {
							for (ObjectOutputStream events : new ArrayList<ObjectOutputStream>(eventStreams)) {
								try {
									send(events, event);
								} catch (IOException e) {
									eventStreams.remove(events);
								}
							}
						}
					}
				}
			}
		} catch (IOException | ClassNotFoundException e) {
			// connection closed
		} finally {
			synchronized (state) {
				eventStreams.remove(out);
			}
			close(socket);
			sockets.remove(socket);
			threads.remove(Thread.currentThread());
		}
	}

	private static void send(ObjectOutputStream out, Object object) throws IOException {
		out.writeObject(object);
		out.flush();
		out.reset();
	}

	private void thread(String name, Runnable runnable) {
		Thread thread = new Thread(runnable, name);
		threads.add(thread);
		thread.start();
	}

	private static void close(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}
}
