/*
 * Shows the MythTV backend's encoders, scheduled and finished recordings and jobs in four tabbed
 * tables, each with a right-click menu of per-row actions. The constructor builds the window and
 * queues the first load on a single-thread worker. The load opens this window's own connection,
 * passes the dialog along so that backend events reach fireEvent, and fills every model. Events
 * arrive on another thread and are queued on the same worker, so loading and event handling never
 * overlap and run in order of arrival. close stops the worker, disconnects the backend and
 * disposes the window.
 */
package alvitia;

import com.jgoodies.forms.factories.Borders;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import alvitia.backend.BackendException;
import alvitia.backend.BackendWrapper;
import alvitia.components.IPropertyAwareComponent;
import alvitia.tables.JShadedTable;
import alvitia.tables.models.EncoderTabelModel;
import alvitia.tables.models.FinishedRecordingsTabelModel;
import alvitia.tables.models.IProgramAwareTableModel;
import alvitia.tables.models.JobsTableModel;
import alvitia.tables.models.ScheduledRecordingsTableModel;
import alvitia.tables.renderer.RecordingsChannelCellRenderer;
import alvitia.tables.renderer.RecordingsFinishedCellRenderer;
import alvitia.tables.renderer.RecordingsJobCellRenderer;
import alvitia.tables.renderer.RecordingsRunningCellRenderer;
import alvitia.tables.renderer.RecordingsScheduledCellRenderer;

import org.apache.log4j.Logger;
import org.jmythapi.IPropertyAware;
import org.jmythapi.database.IJobQueue;
import org.jmythapi.protocol.events.IMythEvent;
import org.jmythapi.protocol.events.IMythEventListener;
import org.jmythapi.protocol.events.IRecordingEvent;
import org.jmythapi.protocol.events.IRecordingListChangeAdd;
import org.jmythapi.protocol.events.IRecordingListChangeDelete;
import org.jmythapi.protocol.events.IRecordingUpdateEvent;
import org.jmythapi.protocol.events.IScheduleChange;
import org.jmythapi.protocol.response.IProgramInfo;
import org.jmythapi.protocol.response.impl.ProgramInfo;

import util.exc.ErrorHandler;
import util.ui.Localizer;
import util.ui.UiUtilities;
import util.ui.WindowClosingIf;

/**
 * Window with the backend's encoders, scheduled and finished recordings and jobs, kept current by
 * the backend's events.
 */
public class MythTvStatusDialog extends JDialog implements WindowClosingIf,
		IMythEventListener<IMythEvent<?>> {

	private static final long serialVersionUID = 1L;

	private static final Localizer localizer = Localizer
			.getLocalizerFor(AlviTia.class);

	/**
	 * Logs backend failures while events are handled, since those are not shown to the user.
	 */
	private Logger logger = Logger.getLogger(this.getClass());

	private AlviTia plugin;
	/**
	 * Created with this dialog as its parent window.
	 */
	private ActionUtil actionUtil;

	/** Connection of this window, with events */
	private BackendWrapper backend;

	/** Loading and the backend's events run here, one after the other */
	private ExecutorService worker = Executors.newSingleThreadExecutor();

	private EncoderTabelModel encoderModel = new EncoderTabelModel();
	private ScheduledRecordingsTableModel scheduledModel = new ScheduledRecordingsTableModel();
	private FinishedRecordingsTabelModel finishedModel = new FinishedRecordingsTabelModel();
	private JobsTableModel jobsModel = new JobsTableModel();

	/**
	 * The models whose rows are recordings; events and the first load go through this array, while
	 * jobsModel is handled on its own.
	 */
	private IProgramAwareTableModel[] programModels = { encoderModel,
			scheduledModel, finishedModel };

	public MythTvStatusDialog(AlviTia plugin, Window parent) {
		super(parent);
		setTitle(localizer.msg("statusDialog.title", "MythTV Status"));
		this.plugin = plugin;
		this.actionUtil = new ActionUtil(this, plugin);
		this.backend = plugin.createBackendWrapper();
		createGUI();

		// The load runs on the worker, so the window can appear before the backend answers.
		worker.execute(new Runnable() {
			public void run() {
				load();
			}
		});
	}

	private void createGUI() {
		// Registered with TV-Browser's closing helper, which works through the close() method of
		// WindowClosingIf.
		UiUtilities.registerForClosing(this);
		// The close box goes through close(), so the worker and the connection are released too.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});

		JPanel content = (JPanel) getContentPane();
		content.setLayout(new BorderLayout());
		content.setBorder(Borders.DIALOG_BORDER);

		JTabbedPane tabs = new JTabbedPane();

		JTable encoderTable = createTable(encoderModel);
		encoderTable.getColumnModel().getColumn(EncoderTabelModel.COLUMN_CHANNEL)
				.setCellRenderer(new RecordingsChannelCellRenderer(new HashMap<String, File>()));
		encoderTable.getColumnModel().getColumn(EncoderTabelModel.COLUMN_PROGRAM)
				.setCellRenderer(new RecordingsRunningCellRenderer(plugin));
		addTab(tabs, "encoders", "Encoders", ActionUtil.ICON_SHOW_ENCODERS, encoderTable);

		JTable scheduledTable = createTable(scheduledModel);
		scheduledTable.getColumnModel().getColumn(ScheduledRecordingsTableModel.Columns.CHANNEL.ordinal())
				.setCellRenderer(new RecordingsChannelCellRenderer(new HashMap<String, File>()));
		scheduledTable.getColumnModel().getColumn(ScheduledRecordingsTableModel.Columns.RECORDING.ordinal())
				.setCellRenderer(new RecordingsScheduledCellRenderer(plugin));
		addTab(tabs, "scheduled", "Scheduled Recordings", ActionUtil.ICON_SHOW_RECORDINGS_PENDING, scheduledTable);

		JTable finishedTable = createTable(finishedModel);
		finishedTable.getColumnModel().getColumn(FinishedRecordingsTabelModel.Columns.CHANNEL.ordinal())
				.setCellRenderer(new RecordingsChannelCellRenderer(new HashMap<String, File>()));
		finishedTable.getColumnModel().getColumn(FinishedRecordingsTabelModel.Columns.RECORDING.ordinal())
				.setCellRenderer(new RecordingsFinishedCellRenderer(plugin));
		addTab(tabs, "finished", "Finished Recordings", ActionUtil.ICON_SHOW_RECORDINGS_FINISHED, finishedTable);

		JTable jobsTable = createTable(jobsModel);
		jobsTable.getColumnModel().getColumn(JobsTableModel.Columns.RECORDING.ordinal())
				.setCellRenderer(new RecordingsJobCellRenderer(plugin));
		addTab(tabs, "jobs", "Jobs", ActionUtil.ICON_SHOW_JOBS, jobsTable);

		content.add(tabs, BorderLayout.CENTER);

		JPanel buttonPn = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		content.add(buttonPn, BorderLayout.SOUTH);

		JButton closeButton = new JButton(Localizer
				.getLocalization("i18n_close"));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				close();
			}
		});
		buttonPn.add(closeButton);
		// Enter presses Close.
		getRootPane().setDefaultButton(closeButton);
	}

	private void addTab(JTabbedPane tabs, String key, String defaultTitle,
			String iconName, JTable table) {
		tabs.addTab(localizer.msg("statusDialog.tab." + key + ".title", defaultTitle),
				plugin.createImageIcon("apps", iconName, 16), new JScrollPane(table));
	}

	private JTable createTable(TableModel model) {
		final JTable table = new JShadedTable();
		table.setModel(model);
		table.setFillsViewportHeight(true);
		// Every column but the last (the program) gets the width of its content; the program
		// column gets the rest.
		int lastColumn = model.getColumnCount() - 1;
		for (int column = 0; column < lastColumn; column++) {
			Utils.setTableColumnWidth(table, column, 20, new String[] {
					model.getColumnName(column), "2000-01-01 20:15" });
		}
		// The last column is given a wide preferred width so it takes the space the sized columns
		// leave.
		table.getColumnModel().getColumn(lastColumn).setPreferredWidth(400);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Both press and release are checked, because the popup trigger is reported on
				// press on some platforms and on release on others.
				if (e.isPopupTrigger()) {
					showPopupMenu(table, e);
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showPopupMenu(table, e);
				}
			}
		});
		return table;
	}

	/**
	 * The context menu with the items that apply to the clicked row; the row is selected first
	 * unless it already is.
	 */
	private void showPopupMenu(final JTable table, MouseEvent e) {
		int row = table.rowAtPoint(e.getPoint());
		// -1 for clicks below the last row, which reach the table because it fills the viewport
		// height.
		if (row == -1) {
			return;
		}
		if (!table.isRowSelected(row)) {
			// A right-click inside an existing multi-row selection keeps that selection;
			// elsewhere, only the clicked row is selected.
			table.setRowSelectionInterval(row, row);
		}

		List<Action> actions = new ArrayList<Action>();
		// An identity check picks the jobs table; the three other tables have
		// IProgramAwareTableModel models.
		if (table.getModel() == jobsModel) {
			IJobQueue job = jobsModel.getJob(row);
			actions.add(actionUtil.createStopJobItem(job, jobsModel));
			actions.add(actionUtil.createPauseJobItem(job, jobsModel));
			actions.add(actionUtil.createResumeJobItem(job, jobsModel));
			actions.add(actionUtil.createDeleteJobItem(job, jobsModel));
			actions.add(actionUtil.createShowPropertiesItem(job,
					localizer.msg("statusDialog.menu.jobProperties.title", "Job Properties"),
					ActionUtil.ICON_SHOW_PROPERTIES));
		} else {
			IProgramAwareTableModel model = (IProgramAwareTableModel) table.getModel();
			IProgramInfo recording = model.getProgramInfo(row);
			// A row without a recording only gets the selection properties below.
			if (recording != null) {
				actions.add(actionUtil.createDeleteSchedule(recording, model));
				actions.add(actionUtil.createStopRecordingItem(recording, model));
				actions.add(actionUtil.createDeleteRecordingItem(recording, model));
				actions.add(actionUtil.createUndeleteRecordingItem(recording, model));
				actions.add(actionUtil.createSaveRecordingItem(recording, model));
				actions.add(actionUtil.createShowRecordingItem(recording));
				actions.add(actionUtil.createOpenRecordingMythwebItem(recording));
				actions.add(actionUtil.createCopyRecordingStreamUrlItem(recording));
				actions.add(actionUtil.createStartCommflaggingJobItem(recording, jobsModel));
			}
		}
		if (getSelectedObjects(table).length > 0) {
			// The selection is read again when the properties action asks for it, not fixed when
			// the menu is built.
			actions.add(actionUtil.createShowPropertiesItem(new IPropertyAwareComponent() {
				public IPropertyAware<?>[] getProperyAwareObjects() {
					return getSelectedObjects(table);
				}
			}, localizer.msg("statusDialog.menu.selectionProperties.title", "Properties of the selected rows"),
					ActionUtil.ICON_SHOW_PROPERTIES));
		}

		JPopupMenu menu = new JPopupMenu();
		for (Action action : actions) {
			// The create methods can return null, and a null action is skipped.
			if (action != null) {
				menu.add(action);
			}
		}
		// No menu is shown when no item applies.
		if (menu.getComponentCount() > 0) {
			menu.show(table, e.getX(), e.getY());
		}
	}

	/**
	 * @return the jobs or recordings of the table's selected rows
	 */
	private IPropertyAware<?>[] getSelectedObjects(JTable table) {
		List<IPropertyAware<?>> objects = new ArrayList<IPropertyAware<?>>();
		for (int row : table.getSelectedRows()) {
			IPropertyAware<?> object;
			if (table.getModel() == jobsModel) {
				object = jobsModel.getJob(row);
			} else {
				object = ((IProgramAwareTableModel) table.getModel()).getProgramInfo(row);
			}
			if (object != null) {
				objects.add(object);
			}
		}
		return objects.toArray(new IPropertyAware<?>[objects.size()]);
	}

	/**
	 * Connects this window's backend and loads every table (worker thread).
	 */
	private void load() {
		try {
			// Passing this dialog to the connection is how backend events reach fireEvent.
			backend.connect(true, null, this);
			for (IProgramAwareTableModel model : programModels) {
				model.updateAll(backend);
			}
			// Jobs are loaded after the three recording models.
			jobsModel.updateAll(backend);
		} catch (BackendException e) {
			// A failure is shown to the user, and tables loaded before it keep their rows.
			ErrorHandler.handle(ActionUtil.buildExceptionString(e), e);
		}
	}

	@Override
	public void fireEvent(final IMythEvent<?> event) {
		// Called by the backend's event reader; the tables are updated on the worker.
		if (worker.isShutdown()) {
			return;
		}
		worker.execute(new Runnable() {
			public void run() {
				handleEvent(event);
			}
		});
	}

	private void handleEvent(IMythEvent<?> event) {
		try {
			if (event instanceof IScheduleChange) {
				// Any schedule change reloads the whole scheduled table.
				scheduledModel.updateAll(backend);
			} else if (event instanceof IRecordingListChangeAdd) {
				IRecordingEvent<?> recordingEvent = (IRecordingEvent<?>) event;
				// look the recording up by channel and recording start
				ProgramInfo key = new ProgramInfo(backend.getProtoVersion());
				key.setPropertyValueObject(IProgramInfo.Props.CHANNEL_ID, recordingEvent.getChannelID());
				key.setPropertyValueObject(IProgramInfo.Props.REC_START_TIME, recordingEvent.getRecordingStartTime());
				IProgramInfo recording = backend.getProgramInfo(key);
				// a new entry of the recordings list; the scheduled list follows schedule changes
				encoderModel.recordingAdded(recording, backend);
				finishedModel.recordingAdded(recording, backend);
			} else if (event instanceof IRecordingListChangeDelete) {
				IRecordingEvent<?> recordingEvent = (IRecordingEvent<?>) event;
				// A deletion is given to all three recording models by channel and start time.
				for (IProgramAwareTableModel model : programModels) {
					model.recordingDeleted(recordingEvent.getChannelID(),
							recordingEvent.getRecordingStartTime(), backend);
				}
			} else if (event instanceof IRecordingUpdateEvent) {
				// An update event carries the full recording, so it is passed on without another
				// lookup.
				IProgramInfo recording = ((IRecordingUpdateEvent) event).getProgramInfo();
				for (IProgramAwareTableModel model : programModels) {
					model.recordingUpdated(recording, backend);
				}
			}
		} catch (BackendException e) {
			logger.error(e);
		}
	}

	@Override
	public void close() {
		// shutdownNow comes first: it drops queued loads and events and interrupts the running
		// one, so none of them keeps working on the connection that is closed next.
		worker.shutdownNow();
		backend.disconnect();
		dispose();
	}
}
