/*
 * Runs one consumer thread that takes UpdateEvents from a queue and keeps the backend connection
 * and the plugin's program marks in step. Events arrive from the plugin through fireMythEvent and
 * from the backend through fireEvent, which wraps each one as EVENT_BACKEND_EVENT. Refresh-type
 * events connect if needed, then unmark and re-mark every program. Teardown events disconnect
 * first and then fall into the same step. Backend events change single marks in place. When a
 * connect fails because the host cannot be reached, a helper thread waits for the backend and
 * posts EVENT_BACKEND_REACHABLE.
 */
package alvitia;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.URI;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JOptionPane;

import alvitia.backend.BackendException;
import alvitia.backend.BackendSettings;
import alvitia.backend.BackendWrapper;

import org.apache.log4j.Logger;
import org.jmythapi.protocol.events.IClientErrorEvent;
import org.jmythapi.protocol.events.IMythEvent;
import org.jmythapi.protocol.events.IMythEventListener;
import org.jmythapi.protocol.events.IPixmapGenerated;
import org.jmythapi.protocol.events.IRecordingEvent;
import org.jmythapi.protocol.events.IRecordingListChangeAdd;
import org.jmythapi.protocol.events.IRecordingListChangeDelete;
import org.jmythapi.protocol.events.IRecordingUpdateEvent;
import org.jmythapi.protocol.events.IScheduleChange;
import org.jmythapi.protocol.response.IProgramInfo;
import org.jmythapi.upnp.UpnpUtil;

import util.ui.Localizer;

/**
 * Thread which listens to backend events
 */
public class MythTvUpdaterThread extends Thread implements
		IMythEventListener<IMythEvent<?>>, UpdateEventListener {
	
	private static final Localizer localizer = Localizer
		.getLocalizerFor(AlviTia.class);	
	
	private Logger logger;
	private AlviTia plugin;
	
	/**
	 * Null until the first refresh-type event connects; it is replaced by a new wrapper whenever
	 * it is found disconnected.
	 */
	private BackendWrapper backend;
	/**
	 * Helper that waits for an unreachable backend; waitForBackend keeps no more than one alive at
	 * a time.
	 */
	private BackendStartupListener backendStartupListener;

	/**
	 * Unbounded, so producers never block; run() blocks in take() until an event arrives.
	 */
	private LinkedBlockingQueue<UpdateEvent> eventQueue;

	public MythTvUpdaterThread(AlviTia plugin) {
		super("MythTvUpdaterThread");
		this.logger = Logger.getLogger(this.getClass());		
		this.plugin = plugin;
		eventQueue = new LinkedBlockingQueue<UpdateEvent>();
		// fireMythEvent only queues, so events passed to this listener before start() wait in the
		// queue.
		this.plugin.addEventListener(this);
	}

	/**
	 * False until a first connection has been made.
	 */
	public boolean isConnected() {
		if (backend == null) {
			return false;
		}
		return backend.isConnected();
	}

	/**
	 * Checks if the backend is running and tries to wake it
	 */
	private void wakeupBackendOnStart() {
		// Works with its own wrapper (the local variable below hides the field), so testing and
		// waking the backend never replace the connection run() uses. An empty or null host ends
		// the check with only a log line.
		BackendSettings pluginSettings = plugin.getBackendSettings();
		String backendHost = pluginSettings.getBackendHost();
		if (backendHost == null || backendHost.length() == 0) {
			logger.info("No MythTV backend hostname configured.");
			return;
		}		
		
		// Create new backend instance
		BackendWrapper backend = plugin.createBackendWrapper();

		// Is the backend reachable?
		boolean success = backend.testConnection();

		// try to wake the backend via wake on lan if the current
		// settings are valid
		if (success) {
			logger.info("MythTV backend up and running.");
		} else {
			String backendMacAddress = pluginSettings.getBackendMacAddress();
	
			// Wake on LAN is offered only when a MAC address is configured; otherwise the user
			// only sees the connection-failed message.
			if (backendMacAddress != null && backendMacAddress.length() > 0) {
				// Ask user if backend should be wakeup
				int n = JOptionPane
						.showConfirmDialog(
								null,
								String
										.format(
												"<html>"
														+ localizer
																.msg("menuEntry.wol.question.text",
																		"Unable to establish a connection to the MythTV backend {0}.<br>Should we use Wake on LAN to wakeup the backend?",
																		backendHost)
														+ "</html>",
												backendHost),
								localizer.msg("menuEntry.wol.question.title",
										"Wakeup backend?"),
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE);
	
				// Answering No or closing the question dialog skips the wakeup without further
				// messages.
				if (n == JOptionPane.YES_OPTION) {
					boolean wakeupSucceeded = backend.wakeOnLan();
	
					if (!wakeupSucceeded) {
						JOptionPane
								.showMessageDialog(
										null,
										localizer
												.msg("menuEntry.wol.error.wakeupFailed.text",
														"Wakeup of MythTV backend {0} failed.",
														backendHost),
										localizer
												.msg("menuEntry.wol.error.wakeupFailed.title",
														"Wakeup failed!"),
										JOptionPane.ERROR_MESSAGE);
					} else {
						JOptionPane
								.showMessageDialog(
										null,
										localizer
												.msg("menuEntry.wol.success.text",
														"MythTV backend {0} started successfully.",
														backendHost),
										localizer
												.msg(
														"menuEntry.wol.success.title",
														"Wakeup succeeded!"),
										JOptionPane.INFORMATION_MESSAGE);
					}
				}
			} else {
				JOptionPane
						.showMessageDialog(
								null,
								localizer
										.msg(
												"menuEntry.wol.error.noConfig.text",
												"Unable to connect to the MythTV backend {0}",
												backendHost),
								localizer
										.msg(
												"menuEntry.wol.error.noConfig.title",
												"Connection failed!"),
								JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	/**
	 * Shows the recording status window
	 */
	private void showStatusWindow() {
		BackendSettings pluginSettings = plugin.getBackendSettings();		
		// run() calls this only for EVENT_TVBROWSER_STARTED, after the marks are rebuilt, and the
		// window opens only when the setting is on.
		boolean showStatus = pluginSettings.getShowRecordingStatusOnStartup();
		
		if (!showStatus) {
			return;
		}
		
		ActionUtil actionUtil = new ActionUtil(null, plugin);
		actionUtil.showStatusWindow();		
	}

	@Override
	public void fireMythEvent(UpdateEvent event) {
		// May be called from any thread; it only queues, so all work runs on this thread in
		// arrival order.
		eventQueue.add(event);
	}

	@Override
	public void fireEvent(IMythEvent<?> mythEvent) {
		// Backend callbacks are queued instead of handled on the calling thread, so they are
		// processed in order with the plugin's events.
		fireMythEvent(new UpdateEvent(
				UpdateEventType.EVENT_BACKEND_EVENT, mythEvent));
	}

	public void run() {
		try {
			// Ends when interrupted; an interrupt during take() throws InterruptedException, which
			// leaves the loop through the outer catch.
			while (!isInterrupted()) {
				try {
					UpdateEvent updateEvent = eventQueue.take();
					switch (updateEvent.getEventMode()) {
					// Only checks and wakes the backend; no reconnect and no re-marking.
					case ACTION_WOL:
						wakeupBackendOnStart();
						continue;
	
					// These break out of the switch into the connect-and-remark step below. For
					// example, EVENT_BACKEND_REACHABLE from the helper finds no connected backend
					// and so creates and connects a new wrapper.
					case EVENT_TVBROWSER_STARTED:
					case EVENT_TVBROWSER_DATA_UPDATED:
					case EVENT_BACKEND_REACHABLE:
					case ACTION_REFRESH:
						break;
	
					// These also break, so after the teardown they reach the reconnect step: a
					// settings change reconnects with a fresh wrapper, and for an unreachable
					// backend a failed connect starts the wait for it.
					case EVENT_BACKEND_UNREACHABLE:
					case EVENT_SETTINGS_CHANGED:
						if (backend != null && backend.isConnected()) {
							backend.disconnect();
						}
						if (backendStartupListener != null && backendStartupListener.isAlive()) {
							// The waiting helper is interrupted because the connection it was
							// started for is being torn down.
							backendStartupListener.interrupt();
						}
						plugin.dispatchEvent(UpdateEventType.EVENT_BACKEND_DISCONNECTED);
						break;
	
					// Backend events are handled here and end with continue, so they never cause a
					// reconnect or a full re-mark.
					case EVENT_BACKEND_EVENT:
						IMythEvent<?> eventPacket = updateEvent.getMythEvent();
	
						// A schedule change rebuilds every mark from the current connection.
						if (eventPacket instanceof IScheduleChange) {
	
							plugin.unmarkPrograms();
							plugin.markPrograms(backend);
						} else if (eventPacket instanceof IRecordingEvent) {
							// Channel, start time and unique id are read for every recording
							// event; the id finds the old mark, and channel and start time find a
							// pending recording.
							Integer channelId = ((IRecordingEvent<?>) eventPacket)
									.getChannelID();
							Date recStartDate = ((IRecordingEvent<?>) eventPacket)
									.getRecordingStartTime();
							String uniqueRecordingID = ((IRecordingEvent<?>) eventPacket)
									.getUniqueRecordingID();
	
							// Remove the marker of a changed or deleted recording
							if (eventPacket instanceof IRecordingUpdateEvent
									|| eventPacket instanceof IRecordingListChangeDelete) {
	
								plugin.unmarkProgram(uniqueRecordingID);
							}
	
							// Mark the changed recording again (or a new
							// recording
							// which is
							// just pending and not in the recordings map)
							IProgramInfo recording = null;
	
							// An added recording is looked up among the backend's pending
							// recordings by channel and start time, and an update carries its own
							// program info. A pixmap event only writes the preview image cache. A
							// delete leaves the recording null, so the program stays unmarked.
							if (eventPacket instanceof IRecordingListChangeAdd) {
								recording = backend.getPendingRecording(
										channelId, recStartDate);
							} else if (eventPacket instanceof IRecordingUpdateEvent) {
								recording = ((IRecordingUpdateEvent) eventPacket)
										.getProgramInfo();
							} else if (eventPacket instanceof IPixmapGenerated) {
								// write a new preview image into the cache
								backend
										.writePreviewImage((IPixmapGenerated) eventPacket);
							}
	
							// A null recording adds no mark.
							if (recording != null) {
								plugin.markPrograms(backend, recording);
							}
						} else if (eventPacket instanceof IClientErrorEvent) {
							// A client error becomes EVENT_BACKEND_UNREACHABLE, which is handled
							// by the teardown case once it reaches this thread.
							plugin.dispatchEvent(UpdateEventType.EVENT_BACKEND_UNREACHABLE);
						}
	
						continue;
					// Other event types are ignored.
					default:
						continue;
					}
	
					try {
						// A new wrapper is created only when none exists or the old one has lost
						// its connection; this thread is passed as listener, so backend events
						// come back through fireEvent.
						if (backend == null || !backend.isConnected()) {
							backend = plugin.createBackendWrapper();
							backend.connect(true, null, this);
							plugin.dispatchEvent(UpdateEventType.EVENT_BACKEND_CONNECTED);
						}
					} catch (BackendException e) {
						Throwable cause = e.getCause();
						// Only a refused connection or a missing route starts the wait for the
						// backend; other causes are just logged.
						if (cause instanceof ConnectException
								|| cause instanceof NoRouteToHostException) {
							// Backend is not reachable - wait for it
							waitForBackend();
						}
						// Rethrown in every case, so the re-mark step is skipped and the outer
						// catch logs the failure.
						throw e;
					}
	
					// Unmark all programs
					plugin.unmarkPrograms();
					// Mark the recorded programs again
					plugin.markPrograms(backend);
					// The status window comes only on startup, after the marks have been rebuilt.
					if (updateEvent.getEventMode().equals(UpdateEventType.EVENT_TVBROWSER_STARTED)) {
						showStatusWindow();
					}
				} catch (BackendException e) {
					// The failed event is not retried; the loop waits for the next one.
					logger.error(e);
				}				
			}
		} catch (InterruptedException e) {
			logger.info("Updater thread stopped by interrupt");
		}
	}

	/**
	 * Waits for the backend to become reachable
	 */
	private void waitForBackend() {
		String backendHost = plugin.getBackendSettings().getBackendHost();
		// Without a host there is nothing to wait for.
		if (backendHost == null) {
			return;
		}

		// Repeated connect failures while a helper is waiting start no second one.
		if (backendStartupListener != null && backendStartupListener.isAlive()) {
			return;
		}

		backendStartupListener = new BackendStartupListener(backendHost);
		backendStartupListener.start();
	}

	/**
	 * Blocks in UpnpUtil.waitForBackend for one host and, if a location is returned, posts
	 * EVENT_BACKEND_REACHABLE through the plugin; when that event reaches run() it is handled like
	 * a refresh and reconnects.
	 */
	private class BackendStartupListener extends Thread {
		public String backendHost;

		public BackendStartupListener(String backendHost) {
			super("BackendStartupListener_" + backendHost);
			this.backendHost = backendHost;
		}

		public void run() {
			URI backendLocation = UpnpUtil.waitForBackend(0, backendHost);
			// A null location means no backend was found, and nothing is posted.
			if (backendLocation != null) {
				plugin.dispatchEvent(UpdateEventType.EVENT_BACKEND_REACHABLE);
			}
		}
	}
}
