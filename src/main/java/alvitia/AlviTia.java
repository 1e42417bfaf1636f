/*
 * Connects TV-Browser to a MythTV backend: TV-Browser calls the lifecycle, menu and marking
 * methods, and they work through the state held here. Backend settings are loaded from and stored
 * into Properties, and an updater thread runs from activation until deactivation. Lifecycle hooks
 * and settings changes become UpdateEvents, which are passed to every registered listener.
 * Recordings from the backend are matched to TV-Browser programs by mapped channel and start
 * minute and kept as ProgramMarkers. Those markers then decide the mark icons, table icons, mark
 * priority and context menu of each program.
 */
package alvitia;

import devplugin.ActionMenu;
import devplugin.Channel;
import devplugin.Plugin;
import devplugin.PluginInfo;
import devplugin.PluginsProgramFilter;
import devplugin.Program;
import devplugin.SettingsTab;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

import alvitia.backend.BackendException;
import alvitia.backend.BackendSettings;
import alvitia.backend.BackendWrapper;

import org.jmythapi.protocol.response.IProgramInfo;
import org.jmythapi.protocol.response.IProgramRecordingStatus.Status;

import util.ui.Localizer;

/**
 * TV-Browser plug-in that connects TV-Browser to a MythTV backend.
 */
public class AlviTia extends Plugin {

	/**
	 * The other classes shown here also get their localizer for AlviTia.class, so all of them
	 * share one set of message keys.
	 */
	private static final Localizer localizer = Localizer
		.getLocalizerFor(AlviTia.class);

	/**
	 * Programs marked by this plug-in; ProgramFilter reads it directly.
	 */
	public ProgramMarkers programMarkers = new ProgramMarkers();

	/**
	 * One settings object for the plug-in; it is loaded, stored, edited by the settings tab and
	 * handed to each BackendWrapper created here.
	 */
	private BackendSettings backendSettings = new BackendSettings();
	/**
	 * Copy-on-write, so dispatchEvent can iterate while another thread adds a listener; a listener
	 * added during a dispatch does not get that event.
	 */
	private CopyOnWriteArrayList<UpdateEventListener> eventListeners = new CopyOnWriteArrayList<UpdateEventListener>();
	/**
	 * Null while the plug-in is inactive, which makes isBackendConnected return false.
	 */
	private MythTvUpdaterThread updaterThread;
	private MythTvStatusDialog statusDialog;

	/**
	 * Main menu items, created once by getButtonAction.
	 */
	private ActionUtil.AMenuAction[] mainMenuActions;

	@Override
	public PluginInfo getInfo() {
		return new PluginInfo(AlviTia.class, "AlviTia", localizer.msg(
				"pluginDescription", "Connects TV-Browser to a MythTV backend."),
				"AlviTia");
	}

	@Override
	public void loadSettings(Properties properties) {
		backendSettings.loadSettings(properties);
	}

	@Override
	public Properties storeSettings() {
		Properties properties = new Properties();
		backendSettings.storeSettings(properties);
		return properties;
	}

	@Override
	public SettingsTab getSettingsTab() {
		return new AlviTiaSettingsTab(this);
	}

	@Override
	public void onActivation() {
		// Each activation starts a new thread, because deactivation interrupts the old one and
		// drops it.
		updaterThread = new MythTvUpdaterThread(this);
		updaterThread.start();
	}

	@Override
	public void onDeactivation() {
		if (updaterThread != null) {
			// If the thread registered itself as a listener, it is removed here so later
			// dispatches no longer reach it.
			eventListeners.remove(updaterThread);
			updaterThread.interrupt();
			updaterThread = null;
		}
	}

	@Override
	public void handleTvBrowserStartFinished() {
		// dispatchEvent calls the listeners synchronously, so every listener handles the
		// wake-on-LAN request before it sees the start-up event.
		dispatchEvent(UpdateEventType.ACTION_WOL);
		dispatchEvent(UpdateEventType.EVENT_TVBROWSER_STARTED);
	}

	@Override
	public void handleTvDataUpdateFinished() {
		dispatchEvent(UpdateEventType.EVENT_TVBROWSER_DATA_UPDATED);
	}

	@Override
	public ActionMenu getButtonAction() {
		// The actions and their listener are created only on the first call, so repeated calls do
		// not register more listeners.
		if (mainMenuActions == null) {
			ActionUtil actionUtil = new ActionUtil(getParentFrame(), this);
			mainMenuActions = new ActionUtil.AMenuAction[] {
					actionUtil.createStatusWindowItem(),
					actionUtil.createShowRecordingsWindowItem(),
					actionUtil.createResyncItem(),
					actionUtil.createWakeOnLanItem(),
					actionUtil.createOpenMythwebItem(),
					actionUtil.createShowConfigItem() };
			// Sets the initial state before any connection or settings event has arrived.
			updateActions(mainMenuActions);

			// enabled state and tooltips follow the connection and the settings
			addEventListener(new UpdateEventListener() {
				public void fireMythEvent(UpdateEvent event) {
					switch (event.getEventMode()) {
					case EVENT_BACKEND_CONNECTED:
					case EVENT_BACKEND_DISCONNECTED:
					case EVENT_SETTINGS_CHANGED:
						// Events can be dispatched from threads other than the Swing thread, so
						// the actions are updated on the Swing thread.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								updateActions(mainMenuActions);
							}
						});
						break;
					default:
						break;
					}
				}
			});
		}
		return new ActionMenu(getInfo().getName(), createImageIcon("apps",
				ActionUtil.ICON_MYTHTV, 16), mainMenuActions);
	}

	/**
	 * Sets the enabled state and the tooltip of the actions from their
	 * availability.
	 */
	private void updateActions(ActionUtil.AMenuAction[] actions) {
		for (ActionUtil.AMenuAction action : actions) {
			action.setEnabled(action.isAvailable());
			String tooltipKey = action.getTooltipKey();
			// A null key clears the tooltip; a missing translation falls back to the key itself.
			action.putValue(Action.SHORT_DESCRIPTION, tooltipKey == null ? null
					: localizer.msg(tooltipKey, tooltipKey));
		}
	}

	@Override
	public ActionMenu getContextMenuActions(Program program) {
		// Built anew for each call, because the items depend on the program's marker and channel.
		ActionUtil actionUtil = new ActionUtil(getParentFrame(), this);
		List<ActionUtil.AMenuAction> actions = new ArrayList<ActionUtil.AMenuAction>();

		ProgramMarker marker = programMarkers.getMarker(program);
		// An unmarked program can only be scheduled; a marked one gets the items that act on its
		// recording.
		if (marker == null) {
			actions.add(actionUtil.createAddSchedule(program, null));
		} else {
			IProgramInfo recording = marker.getRecordingInfo();
			actions.add(actionUtil.createDeleteSchedule(recording, null));
			actions.add(actionUtil.createStopRecordingItem(recording, null));
			actions.add(actionUtil.createShowConflictingRecordingsWindowItem(recording, null));
			actions.add(actionUtil.createShowRecordingItem(recording));
			actions.add(actionUtil.createOpenRecordingMythwebItem(recording));
			actions.add(actionUtil.createCopyRecordingStreamUrlItem(recording));
		}

		Channel channel = program.getChannel();
		// Channel items are offered only for channels that have a MythTV channel mapped to them.
		if (backendSettings.hasChannelMapping(channel)) {
			actions.add(actionUtil.createOpenMythwebProgramListItem(channel));
			actions.add(actionUtil.createShowRecordingsWindowItem(channel));
		}

		// create methods return null for items that do not apply
		actions.removeAll(Collections.singleton(null));
		ActionUtil.AMenuAction[] items = actions.toArray(new ActionUtil.AMenuAction[actions.size()]);
		updateActions(items);

		return new ActionMenu(getInfo().getName(), createImageIcon("apps",
				ActionUtil.ICON_MYTHTV, 16), items);
	}

	@Override
	public Icon[] getMarkIconsForProgram(Program program) {
		ProgramMarker marker = programMarkers.getMarker(program);
		if (marker == null || marker.getProgramMarkIcon() == null) {
			// Null tells TV-Browser there is no icon for this program.
			return null;
		}
		return new Icon[] { createImageIcon("apps", marker.getProgramMarkIcon(), 16) };
	}

	@Override
	public Icon[] getProgramTableIcons(Program program) {
		ProgramMarker marker = programMarkers.getMarker(program);
		if (marker == null || marker.getProgramTableIcon() == null) {
			return null;
		}
		return new Icon[] { createImageIcon("apps", marker.getProgramTableIcon(), 16) };
	}

	@Override
	public int getMarkPriorityForProgram(Program program) {
		ProgramMarker marker = programMarkers.getMarker(program);
		if (marker == null) {
			return Program.NO_MARK_PRIORITY;
		}
		return marker.getMarkPriority();
	}

	@Override
	public PluginsProgramFilter[] getAvailableFilter() {
		// The first filter is built without a status; each of the other three is built with one
		// recording status.
		return new PluginsProgramFilter[] {
				new ProgramFilter(this, localizer.msg("filter.all", "All recordings")),
				new ProgramFilter(this, localizer.msg("filter.willRecord",
						"Scheduled recordings"), Status.WILL_RECORD),
				new ProgramFilter(this, localizer.msg("filter.recording",
						"Running recordings"), Status.RECORDING),
				new ProgramFilter(this, localizer.msg("filter.conflict",
						"Conflicting recordings"), Status.CONFLICT) };
	}

	public ProgramMarkers getProgramMarkers() {
		return programMarkers;
	}

	public BackendSettings getBackendSettings() {
		return backendSettings;
	}

	public BackendWrapper createBackendWrapper() {
		// A new, separate wrapper for each call; the caller connects and disconnects it.
		return new BackendWrapper(backendSettings);
	}

	public boolean isBackendConnected() {
		return updaterThread != null && updaterThread.isConnected();
	}

	public MythTvStatusDialog getStatusDialog() {
		return statusDialog;
	}

	public void setStatusDialog(MythTvStatusDialog statusDialog) {
		this.statusDialog = statusDialog;
	}

	public void addEventListener(UpdateEventListener listener) {
		eventListeners.add(listener);
	}

	/**
	 * Hands a new event of the given type to every listener.
	 */
	public void dispatchEvent(UpdateEventType type) {
		// A single event object is shared by all listeners, and the listeners run on the caller's
		// thread.
		UpdateEvent event = new UpdateEvent(type);
		for (UpdateEventListener listener : eventListeners) {
			listener.fireMythEvent(event);
		}
	}

	/**
	 * Finds the TV-Browser program of a recording through the channel mapping
	 * and the program's start date and time.
	 * 
	 * @return the program, or null when there is none
	 */
	public Program getTvProgramByRecording(IProgramInfo recording) {
		// Returns null when the recording's MythTV channel is not mapped to a TV-Browser channel.
		String channelId = backendSettings.getTvBrowserChannelId(recording
				.getChannelID());
		if (channelId == null) {
			return null;
		}

		Channel channel = null;
		// Linear search for the mapped id among the subscribed channels; a channel that is mapped
		// but no longer subscribed yields null.
		for (Channel subscribed : getPluginManager().getSubscribedChannels()) {
			if (subscribed.getUniqueId().equals(channelId)) {
				channel = subscribed;
				break;
			}
		}
		if (channel == null) {
			return null;
		}

		// Calendar.getInstance uses the default time zone, so the date and minute are taken in
		// local wall-clock time. Calendar.MONTH counts from zero, hence the +1 for devplugin.Date:
		// March is 2 and becomes 3.
		Calendar start = Calendar.getInstance();
		start.setTime(recording.getStartDateTime());
		devplugin.Date date = new devplugin.Date(start.get(Calendar.YEAR),
				start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH));
		// Minutes after midnight, the unit of Program.getStartTime: a start at 20:15 gives 20 * 60
		// + 15 = 1215.
		int startTime = start.get(Calendar.HOUR_OF_DAY) * 60
				+ start.get(Calendar.MINUTE);

		Iterator<Program> programs = getPluginManager().getChannelDayProgram(
				date, channel);
		if (programs == null) {
			return null;
		}
		while (programs.hasNext()) {
			Program program = programs.next();
			// The first program of that day starting in the same minute is taken; a start that is
			// even one minute off does not match.
			if (program.getStartTime() == startTime) {
				return program;
			}
		}
		return null;
	}

	/**
	 * Marks the programs of all pending recordings.
	 */
	public void markPrograms(BackendWrapper backend) throws BackendException {
		// A BackendException from reading the pending list is passed on; recordings without a
		// matching program are skipped.
		for (IProgramInfo recording : backend.getPendingRecordings()) {
			markPrograms(backend, recording);
		}
	}

	/**
	 * Marks the program of the recording, if there is one and the recording is pending.
	 */
	public void markPrograms(BackendWrapper backend, IProgramInfo recording) {
		Program program = getTvProgramByRecording(recording);
		if (program == null) {
			return;
		}

		// The marker is built before it is stored, so that its icon, which comes from the
		// recording info, can decide whether to mark at all.
		ProgramMarker marker = new ProgramMarker();
		marker.setRecordingInfo(recording);
		// only what MythTV will record, records or has in conflict is marked
		if (marker.getProgramMarkIcon() == null) {
			return;
		}
		marker.setMarkPriority(Program.MEDIUM_MARK_PRIORITY);
		// The marker is stored before program.mark, since the icon and priority methods above read
		// it from programMarkers.
		programMarkers.addMarker(program, marker);

		program.mark(this);
		program.validateMarking();
	}

	public void unmarkProgram(IProgramInfo recording) {
		unmarkProgram(recording.getUniqueRecordingId());
	}

	public void unmarkProgram(String uniqueRecordingId) {
		// Nothing happens when no program is stored for that id.
		Program program = programMarkers.getTvProgramByRecording(uniqueRecordingId);
		if (program == null) {
			return;
		}
		// The marker goes first, so icon and priority queries after unmark find none.
		programMarkers.removeProgram(program);
		program.unmark(this);
	}

	public void unmarkPrograms() {
		// Drops every marker and removes this plug-in's mark from each of those programs.
		for (Program program : programMarkers.getPrograms()) {
			programMarkers.removeProgram(program);
			program.unmark(this);
		}
	}
}
