/*
 * Builds the Swing menu actions that act on MythTV recordings, schedules, jobs and channels for
 * the plugin, plus static helpers that render recordings and jobs as HTML tables for confirmation
 * dialogs. Most create... methods first test the item against the object's state (null input,
 * recording status, job status, a configured MythWeb URL) and return null when the entry should
 * not be offered. Otherwise they return an anonymous subclass of AMenuAction or
 * AMenuProgramAction. AMenuAction runs a no-argument handler and routes any Throwable to
 * ErrorHandler with the messages of the whole cause chain. AMenuProgramAction connects its own
 * BackendWrapper, runs the backend-aware handler inline or inside a ProgressWindow, and
 * disconnects in a finally block.
 */
package alvitia;

import devplugin.Channel;
import devplugin.Plugin;
import devplugin.Program;
import devplugin.ProgressMonitor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import alvitia.backend.BackendException;
import alvitia.backend.BackendSettings;
import alvitia.backend.BackendWrapper;
import alvitia.components.IPropertyAwareComponent;
import alvitia.tables.models.JobsTableModel;

import org.apache.commons.lang.WordUtils;
import org.apache.log4j.Logger;
import org.jmythapi.IPropertyAware;
import org.jmythapi.database.IJobCommand;
import org.jmythapi.database.IJobQueue;
import org.jmythapi.database.IJobStatus;
import org.jmythapi.database.IJobType;
import org.jmythapi.database.ISchedule;
import org.jmythapi.database.impl.JobCommands;
import org.jmythapi.database.impl.JobQueue;
import org.jmythapi.database.impl.JobStatus;
import org.jmythapi.database.impl.JobType;
import org.jmythapi.protocol.ProtocolVersion;
import org.jmythapi.protocol.response.IProgramFlags;
import org.jmythapi.protocol.response.IProgramInfo;
import org.jmythapi.protocol.response.IProgramRecordingSearchType;
import org.jmythapi.protocol.response.IProgramRecordingStatus;
import org.jmythapi.protocol.response.IProgramRecordingType;
import org.jmythapi.protocol.utils.MythWebUtils;

import tvbrowser.core.Settings;

import util.browserlauncher.Launch;
import util.exc.ErrorHandler;
import util.ui.Localizer;
import util.ui.TVBrowserIcons;
import util.ui.UiUtilities;
import util.ui.html.HTMLTextHelper;
import util.ui.progress.Progress;
import util.ui.progress.ProgressWindow;

/**
 * Factory for the plugin's menu actions. One instance is bound to a single parent window and
 * plugin, and every action it creates shares them.
 */
public class ActionUtil
{
  /**
   * Suffix appended to enum-based localization keys. For a job it gives keys such as "IJobType."
   * followed by the enum's string form and ".title", with the enum name as the fallback text.
   */
  public static final String L10N_TITLE = "title";
  public static final String L10N_DESCR = "description";

  /**
   * Colors written in the "#RRGGBB" form that HTML markup accepts.
   */
  public static final String COLOR_RED = "#B40431";
  public static final String COLOR_GREEN = "#0B610B";

  // blue
  public static final String COLOR_BLUE = "#0000FF";

  /**
   * Icon names. For actions built in this class they reach plugin.createImageIcon("apps", name,
   * 16), so each name must exist in that icon category. Several constants share the same name, for
   * example "television".
   */
  public static final String ICON_MYTHTV = "television";
  public static final String ICON_WOL = "computer_start";
  public static final String ICON_SYNCHRONIZE = "arrow_refresh";

  public static final String ICON_SETTINGS_BACKEND = "server";
  public static final String ICON_SETTINGS_DATABASE = "database";
  public static final String ICON_SETTINGS_RECORDING = "time";
  public static final String ICON_SETTINGS_CHANNEL = "television";

  public static final String ICON_SHOW_RECORDINGS_PENDING = "time_green";
  public static final String ICON_SHOW_RECORDINGS_FINISHED = "film";
  public static final String ICON_SHOW_ENCODERS = "television";
  public static final String ICON_SHOW_DISKUSAGE = "server_chart";
  public static final String ICON_SHOW_STATUS = "computer";
  public static final String ICON_SHOW_MYTHWEB = "mythweb";
  public static final String ICON_SHOW_GUIDEDATA = "newspaper";

  public static final String ICON_SHOW_SHUTDOWN_STATUS = "computer_stop";

  public static final String ICON_SHOW_EVENTS = "comment_dull";
  public static final String ICON_SHOW_PROPERTIES = "table";
  public static final String ICON_SHOW_JOBS = "table_gear";

  public static final String ICON_ENCODER_IDLE = "television_off";
  public static final String ICON_ENCODER_BUSY = "television";
  public static final String ICON_ENCODER_RECORDING = "television_record";
  public static final String ICON_ENCODER_LIVETV = "television_start";
  public static final String ICON_ENCODER_DVD = "dvd_start";
  public static final String ICON_ENCODER_FILM = "film_start";

  public static final String ICON_RECORDING_PROPERTIES = "time_props";
  public static final String ICON_RECORDING_DOWNLOAD = "film_save";
  public static final String ICON_RECORDING_DELETE = "film_delete";
  public static final String ICON_RECORDING_STOP = "stop_red";

  public static final String ICON_RECORDING_SCHEDULED = "time_green";
  public static final String ICON_RECORDING_CONFLICT = "time_red";
  public static final String ICON_RECORDING_BOOKMARKED = "book_open_mark";
  public static final String ICON_RECORDING_INUSERECORDING = "record_red";
  public static final String ICON_RECORDING_INUSEPLAYING = "play_green";
  public static final String ICON_RECORDING_WATCHED = "eye";
  public static final String ICON_RECORDING_COMMFLAG = "flag_red";
  public static final String ICON_RECORDING_COMFLAGGING = "flag_red_gear";
  public static final String ICON_RECORDING_CUTLIST = "cut";
  public static final String ICON_RECORDING_EDITING = "film_edit";
  public static final String ICON_RECORDING_AUTOEXPIRE = "time_delete2";
  public static final String ICON_RECORDING_DELETED = "bin";
  public static final String ICON_RECORDING_UNDELETED = "bin_undo";
  public static final String ICON_RECORDING_COPY_URL = "film_link";
  public static final String ICON_RECORDING_MYTHWEB = "mythweb_film";

  public static final String ICON_SCHEDULE_DELETE = "time_delete";
  public static final String ICON_SCHEDULE_ADD = "time_add";

  public static final String ICON_JOB_START = "cog_start";
  public static final String ICON_JOB_ADD = "cog_add";
  public static final String ICON_JOB_STOP = "cog_stop";
  public static final String ICON_JOB_PAUSE = "cog_pause";
  public static final String ICON_JOB_DELETE = "cog_delete";

  public static final String ICON_JOB_ERROR = "bullet_error";
  public static final String ICON_JOB_SUCCESS = "bullet_tick";
  public static final String ICON_JOB_RUNNING = "bullet_right";
  public static final String ICON_JOB_STOPPED = "bullet_stop_alt";
  public static final String ICON_JOB_QUEUED = "bullet_plus";
  public static final String ICON_JOB_PAUSED = "bullet_pause";

  public static final String ICON_TVBROWSER = "tvbrowser";

  public static final String ICON_INFO = "information";
  public static final String ICON_ERROR = "error";
  public static final String ICON_ERROR_SMALLER = "bullet_error";
  public static final String ICON_CONFLICT = "cross";
  public static final String ICON_CONFLICT_SMALLER = "bullet_cross";

  public static final String ICON_CONNECTED = "connect";
  public static final String ICON_DISCONNECTED = "disconnect";

  /**
   * Static and shared, so the static formatting helpers can use it as well. Every key in this
   * class resolves against the AlviTia class's localization, not against ActionUtil's.
   */
  private final static Localizer localizer = Localizer.getLocalizerFor(AlviTia.class);
  private Logger logger = Logger.getLogger(this.getClass());
  /**
   * Owner of every confirmation dialog, file chooser, progress window and info dialog opened by
   * the actions.
   */
  private final Component parentWindow;
  private final AlviTia plugin;
  /**
   * Captured once in the constructor. Actions read MythWeb URLs, the save directory, channel
   * mappings and Wake-On-LAN data from this object.
   */
  private final BackendSettings settings;

  /**
   * The plugin must already be able to supply its backend settings, because the constructor reads
   * them immediately.
   */
  public ActionUtil(Component parentWindow, AlviTia plugin)
  {
    this.parentWindow = parentWindow;
    this.plugin = plugin;
    this.settings = plugin.getBackendSettings();
  }

  /**
   * Wraps the builder's content in place. It inserts the opening tags at index 0 and appends the
   * closing tags, so the caller's builder is mutated rather than copied. Font family and size come
   * from the "Label.font" UI default, so the HTML text matches ordinary labels. With a 12-point
   * "Dialog" font the prefix is "<html><div style='font-family:Dialog; font-size:12'>".
   */
  public static void wrapTextIntoHtml(StringBuilder buff)
  {
    Font font = UIManager.getFont("Label.font");
    buff.insert(0, String.format("<html><div style='font-family:%s; font-size:%d'>", font.getFamily(), font.getSize()))
        .append("</div></html>");
  }

  /**
   * String form of the same wrapper. The text is inserted as-is into the div, so any HTML it
   * contains is interpreted by the renderer.
   */
  public static String wrapTextIntoHtml(String text)
  {
    Font font = UIManager.getFont("Label.font");
    return String.format("<html><div style='font-family:%s; font-size:%d'>%s</div></html>", font.getFamily(),
        font.getSize(), text);
  }

  /**
   * Appends one two-column table row with a bold localized title and a value. The title falls back
   * to defaultTitle when the key is missing. The value is passed through String.format only when
   * format arguments are given. A call such as appendRow(buff, "program.title", "Title", title)
   * therefore treats the title literally, even if it contains a percent sign.
   */
  public static final void appendRow(StringBuilder buff, String titleKey, String defaultTitle, String valueFormat,
      Object... valueParts)
  {
    String valueString = null;
    if (valueParts == null || valueParts.length == 0)
    {
      // With no format arguments the format string is the value itself. A null format becomes an
      // empty cell instead of the text "null".
      valueString = (valueFormat == null) ? "" : valueFormat;
    }
    else
    {
      // Example: format "%d + %d + %d" with 2, 45 and 5 gives "2 + 45 + 5".
      valueString = String.format(valueFormat, valueParts);
    }

    // Only the value is converted from plain text to HTML. The localized title is inserted into
    // the markup unchanged.
    valueString = HTMLTextHelper.convertTextToHtml(valueString, false);

    buff.append(String.format("<tr><td><b>%s:</b></td><td>%s</td></tr>",
        localizer.msg(titleKey, defaultTitle), valueString));
  }

  /**
   * Without a schedule the manual-search title split and the search-type row are both skipped.
   */
  public static String formatRecording(IProgramInfo recording)
  {
    return formatRecording(recording, null);
  }

  /**
   * Builds an HTML table (without the outer html tag) showing channel, start, length, title,
   * optional subtitle and optional search type. Callers embed it between their own "<html>" and
   * "</html>".
   */
  public static String formatRecording(IProgramInfo recording, ISchedule schedule)
  {
    StringBuilder buff = new StringBuilder("<table>");

    // The search type is known only when a schedule is supplied. A null schedule or null search
    // type means no manual split and no search-type row.
    IProgramRecordingSearchType searchType = (schedule == null) ? null : schedule.getSearch();
    boolean isManualSchedule = (searchType == null) ? false
        : searchType.hasEnum(IProgramRecordingSearchType.Type.MANUAL_SEARCH);

    String title = recording.getTitle();
    String subTitle = null;

    // For manual-search schedules the recording title carries both parts separated by the first
    // hyphen. "News - Evening" becomes title "News" and subtitle "Evening". "A-B-C" becomes "A"
    // and "B-C". Titles without a hyphen fall through to the recording's own subtitle.
    if (isManualSchedule && title.contains("-"))
    {
      // recording title contains title and sub-title
      int idx = title.indexOf('-');
      // The subtitle must be cut before the title variable is overwritten on the next line,
      // because both substrings come from the original title.
      subTitle = title.substring(idx + 1).trim();
      title = title.substring(0, idx).trim();
    }
    else
    {
      subTitle = recording.getSubtitle();
    }

    // Channel name followed by the channel sign in parentheses.
    appendRow(buff, "program.channel", "Channel", "%s (%s)", recording.getChannelName(), recording.getChannelSign());
    // "%1$tF %1$tR" formats the single date argument twice, giving "yyyy-MM-dd HH:mm".
    appendRow(buff, "program.startDateTime", "Program Start", "%1$tF %1$tR", recording.getStartDateTime());

    // Length is shown as start offset, program duration and end offset, in minutes according to
    // the row label. Offsets of 2 and 5 around a 45-minute program show "2 + 45 + 5".
    int recStartOffset = recording.getRecordingStartOffset();
    int recEndOffset = recording.getRecordingEndOffset();
    appendRow(buff, "program.length", "Length (min)", "%d + %d + %d", recStartOffset, recording.getDuration(),
        recEndOffset);
    appendRow(buff, "program.title", "Title", title);

    // The subtitle row is omitted for null or empty subtitles, including an empty remainder after
    // a manual split such as "News -".
    if (subTitle != null && subTitle.length() > 0)
    {
      appendRow(buff, "program.subtitle", "Subtitle", subTitle);
    }

    // The search type is localized by a key built from its enum. Its enum name is used when no
    // translation exists.
    if (searchType != null)
    {
      // translate the search type
      String searchTypeName = localizer.msg(
          "IProgramRecordingSearchType." + searchType.getEnum() + "." + L10N_TITLE, searchType.getEnum().name());
      appendRow(buff, "program.SearchType", "Search Type", searchTypeName);
    }

    buff.append("</table>");

    return buff.toString();
  }

  /**
   * Same table style as formatRecording but for a queue entry: job type and comment always,
   * recording details only when a recording is given. The length row here shows only the duration,
   * without offsets.
   */
  public static String formatJob(IJobQueue job, IProgramInfo recording)
  {
    StringBuilder buff = new StringBuilder("<table>");

    // translate the job type
    String jobTypeName = localizer.msg("IJobType." + job.getType().getEnum() + "." + L10N_TITLE, job.getType()
        .getEnum().name());
    appendRow(buff, "job.type", "Job-Type", jobTypeName);
    appendRow(buff, "job.comment", "Job-Comment", job.getComment());

    // The caller passes whatever its job table maps the job to. A null recording leaves only the
    // two job rows.
    if (recording != null)
    {
      appendRow(buff, "program.channel", "Channel", "%s (%s)", recording.getChannelName(),
          recording.getChannelSign());
      appendRow(buff, "program.startDateTime", "Program Start", "%1$tF %1$tR", recording.getStartDateTime());
      appendRow(buff, "program.length", "Length (min)", Integer.toString(recording.getDuration()));
      appendRow(buff, "program.title", "Title", recording.getTitle());

      String subTitle = recording.getSubtitle();
      if (subTitle != null && subTitle.length() > 0)
      {
        appendRow(buff, "program.subtitle", "Subtitle", subTitle);
      }
    }

    buff.append("</table>");

    return buff.toString();
  }

  /**
   * Offers "add schedule" for any non-null TV Browser program. The action connects with events
   * enabled and runs in a progress window. It overrides the event-aware handler so it can read
   * keyboard modifiers.
   */
  public AMenuAction createAddSchedule(final Program program, final IProgramEventListener table)
  {
    if (program == null)
    {
      return null;
    }

    return new AMenuProgramAction("menuEntry.addRecordingSchedule.title", ICON_SCHEDULE_ADD, true)
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent event, BackendWrapper backend, ProgressMonitor monitor)
          throws BackendException
      {
        // Holding Ctrl while choosing the item sets forceManualRecording, which is passed on to
        // backend.addSchedule.
        boolean forceManualRecording = (event.getModifiers() & ActionEvent.CTRL_MASK) == ActionEvent.CTRL_MASK;

        // The result is an array: index 0 must hold the IProgramInfo and index 1 the ISchedule. A
        // different layout fails in the casts below, and that failure is reported through the
        // wrapper's error handling.
        Object[] result = backend.addSchedule(forceManualRecording, program, monitor);

        // get results
        IProgramInfo recording = (IProgramInfo) result[0];
        ISchedule schedule = (ISchedule) result[1];

        // The monitor is null when the action runs without a progress window, so every status
        // message is guarded.
        if (monitor != null)
        {
          monitor.setMessage(localizer.msg("menuEntry.addRecordingSchedule.progress.markPrograms", "Mark programs ..."));
        }

        // mark programs
        plugin.markPrograms(backend, recording);

        // Programs are marked before the success message, so the markers already reflect the new
        // schedule when the dialog appears.
        if (monitor != null)
        {
          monitor.setMessage(localizer.msg("menuEntry.addRecordingSchedule.progress.success",
              "Recording Schedule successfully created."));
        }

        // show success dialog
        JOptionPane.showMessageDialog(parentWindow,
            "<html>"
                + localizer.msg("menuEntry.addRecordingSchedule.message.finished.text",
                    "Recording Schedule successfully created for:") + "<br>" + formatRecording(recording, schedule)
                + "</html>",
            localizer.msg("menuEntry.addRecordingSchedule.message.finished.title", "Success"),
            JOptionPane.INFORMATION_MESSAGE, getChannelIcon(recording));
      }
    };
  }

  /**
   * Offers cancelling a schedule. It returns null for a null recording and for recordings whose
   * status is RECORDING or RECORDED. A null status still offers the item.
   */
  public AMenuAction createDeleteSchedule(final IProgramInfo recording, final IProgramEventListener table)
  {
    if (recording == null)
    {
      return null;
    }

    {
      // do not enable the delete schedule item for currently recording or already recorded items
      IProgramRecordingStatus status = recording.getRecordingStatus();
      // hasStatus with two values accepts either status.
      if (status != null
          && status.hasStatus(IProgramRecordingStatus.Status.RECORDING, IProgramRecordingStatus.Status.RECORDED))
      {
        return null;
      }
    }

    // Runs with events and a progress window. The confirmation dialog is shown from inside the
    // action, after the backend is connected.
    return new AMenuProgramAction("menuEntry.deleteRecordingSchedule.title", ICON_SCHEDULE_DELETE, true)
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(BackendWrapper backend, ProgressMonitor monitor) throws Exception
      {
        // The channel icon comes from getChannelIcon, which may be null. The dialog then shows
        // without a channel icon.
        int n = JOptionPane.showConfirmDialog(parentWindow,
            "<html>"
                + localizer.msg("menuEntry.deleteRecordingSchedule.question.text",
                    "Are you sure you want to cancel the following recording schedule?") + "<br>"
                + formatRecording(recording) + "</html>",
            localizer.msg("menuEntry.deleteRecordingSchedule.question.title", "Cancel schedule?"),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, getChannelIcon(recording));

        // Any answer except Yes, including closing the dialog, leaves without changing anything.
        // The wrapper still disconnects in its finally block.
        if (n != JOptionPane.YES_OPTION)
        {
          return;
        }

        if (monitor != null)
        {
          monitor.setMessage(localizer.msg("menuEntry.deleteRecordingSchedule.progress.checkRecType",
              "Checking recording type ..."));
        }

        // support deletion of single records or find one records only
        IProgramRecordingType.Type recType = recording.getRecordingType().getType();
        // Only single-record and find-one schedules can be cancelled. Other types raise a
        // BackendException whose message names the type, and ErrorHandler shows it.
        if (!recType.equals(IProgramRecordingType.Type.SINGLE_RECORD)
            && !recType.equals(IProgramRecordingType.Type.FIND_ONE_RECORD))
        {
          throw new BackendException(localizer.msg("menuEntry.deleteRecordingSchedule.error.wrongRecType",
              "Canceling or schedules with type {0} is currently not supported", recType.name()));
        }

        if (monitor != null)
        {
          monitor.setMessage(localizer.msg("menuEntry.deleteRecordingSchedule.progress.checkRecStatus",
              "Checking recording status ..."));
        }

        // ensure that no recording is active
        if (backend.isRecording(recording))
        {
          // A recording that is running at click time blocks cancellation, even if its status was
          // not RECORDING when the menu was built.
          throw new BackendException(localizer.msg("menuEntry.deleteRecordingSchedule.error.recInProgress",
              "Unable to cancel the schedule! A recording is already in progress."));
        }

        if (monitor != null)
        {
          monitor.setMessage(localizer
              .msg("menuEntry.deleteRecordingSchedule.progress.deleteSchedule", "Delete schedule ..."));
        }

        // delete schedule from the database
        Integer recordingId = recording.getRecordingId();
        // The schedule row is addressed by the recording's recording id. A false result aborts
        // before rescheduling and unmarking.
        boolean removed = backend.deleteSchedule(recordingId);
        if (!removed)
        {
          throw new BackendException(localizer.msg("menuEntry.deleteRecordingSchedule.error.deleteFailed",
              "Unable to delete the recording schedule from database."));
        }

        if (monitor != null)
        {
          monitor.setMessage(localizer.msg("menuEntry.deleteRecordingSchedule.progress.rescheduleRecordings",
              "Reschedule recordings ..."));
        }

        // make the backend re-calculate all schedules
        // wait up to 5sec for the result
        Boolean rescheduled = backend.rescheduleAllRecordingsAndWait(5L, TimeUnit.SECONDS);
        // Waits at most five seconds. Boolean.TRUE.equals treats false and null alike as failure,
        // so a missing answer also raises the exception.
        if (!Boolean.TRUE.equals(rescheduled))
        {
          throw new BackendException(localizer.msg("menuEntry.deleteRecordingSchedule.error.reschedulingFailed",
              "Rescheduling of recordings failed."));
        }

        if (monitor != null)
        {
          monitor.setMessage(localizer.msg("menuEntry.deleteRecordingSchedule.progress.unmarkPrograms",
              "Unmark programs ..."));
        }

        // unmark all programs
        plugin.unmarkProgram(recording);

        // The listener is optional. When given, it is told only after the backend has confirmed
        // the rescheduling.
        if (table != null)
        {
          table.recordingDeleted(recording, backend);
        }

        if (monitor != null)
        {
          monitor.setMessage(localizer.msg("menuEntry.deleteRecordingSchedule.progress.success",
              "Recording Schedule successfully removed."));
        }
      }
    };
  }

  /**
   * Offers stopping a recording. It returns null for a null recording or for a known status other
   * than RECORDING. A null status keeps the item. The action has no events and uses a progress
   * window.
   */
  public AMenuAction createStopRecordingItem(final IProgramInfo recording, final IProgramEventListener table)
  {
    if (recording == null)
    {
      return null;
    }

    {
      // only enable the stop recording item for active recordings
      IProgramRecordingStatus status = recording.getRecordingStatus();
      // Unlike the delete checks, a single status is tested here.
      if (status != null && !status.hasStatus(IProgramRecordingStatus.Status.RECORDING))
      {
        return null;
      }
    }

    return new AMenuProgramAction("menuEntry.stopRecording.title", ICON_RECORDING_STOP)
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(BackendWrapper backend, ProgressMonitor monitor) throws BackendException
      {
        // Confirmation uses the same recording table as the other recording actions.
        int n = JOptionPane.showConfirmDialog(parentWindow,
            "<html>"
                + localizer.msg("menuEntry.stopRecording.question.text",
                    "Are you sure you want to stop the following schedule?") + "<br>" + formatRecording(recording)
                + "</html>", localizer.msg("menuEntry.stopRecording.question.title", "Stop Recording?"),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, getChannelIcon(recording));

        if (n != JOptionPane.YES_OPTION)
        {
          return;
        }

        if (monitor != null)
        {
          monitor.setMessage(localizer.msg("menuEntry.stopRecording.progress.checkRecStatus",
              "Checking recording status ..."));
        }

        // ensure that the recording is active
        if (!backend.isRecording(recording))
        {
          // The backend is asked again at click time, so a recording that finished after the menu
          // was built is reported instead of being stopped.
          throw new BackendException(localizer.msg("menuEntry.stopRecording.error.stoppingFailed",
              "Unable to stop the recording. Recording is not running!"));
        }

        if (monitor != null)
        {
          monitor.setMessage(localizer.msg("menuEntry.stopRecording.progress.stopRecording", "Stopping recording ..."));
        }

        // stop the recording
        backend.stopRecording(recording);

        // Unmarking and notifying the listener run only after stopRecording returns without
        // throwing.
        if (monitor != null)
        {
          monitor.setMessage(localizer.msg("menuEntry.stopRecording.progress.unmarkProgram", "Unmark program ... "));
        }

        // unmark specific programs
        plugin.unmarkProgram(recording);

        // The listener receives the still-connected backend, which the wrapper disconnects after
        // this handler returns.
        if (table != null)
        {
          table.recordingStopped(recording, backend);
        }

        if (monitor != null)
        {
          monitor.setMessage(localizer.msg(
              "menuEntry.stopRecording.progress.success", "Recording stopped successfully."));
        }
      }
    };
  }

  /**
   * Offers restoring a recording. The status gate matches the delete item (RECORDING, RECORDED or
   * unknown), and the recording group must equal "Deleted".
   */
  public AMenuAction createUndeleteRecordingItem(final IProgramInfo recording, final IProgramEventListener table)
  {
    {
      // The status gate runs first. The recording-group test below still has to pass as well.
      IProgramRecordingStatus status = recording.getRecordingStatus();
      if (status != null
          && !status.hasStatus(IProgramRecordingStatus.Status.RECORDING, IProgramRecordingStatus.Status.RECORDED))
      {
        return null;
      }
    }

    // only enable for deleted items
    if (!"Deleted".equals(recording.getRecordingGroup()))
    {
      return null;
    }

    // Runs without a confirmation dialog and without status messages. It calls undeleteRecording
    // with the connected backend.
    return new AMenuProgramAction("menuEntry.undeleteRecording.title", ICON_RECORDING_UNDELETED)
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(BackendWrapper backend, ProgressMonitor monitor) throws BackendException
      {
        backend.undeleteRecording(recording);
      }
    };
  }

  /**
   * Offers deleting a recording file. It returns null for a null recording or a known status other
   * than RECORDING or RECORDED.
   */
  public AMenuAction createDeleteRecordingItem(final IProgramInfo recording, final IProgramEventListener table)
  {
    if (recording == null)
    {
      return null;
    }

    {
      // only enable the delete recording item for active or already recorded recordings
      IProgramRecordingStatus status = recording.getRecordingStatus();
      if (status != null
          && !status.hasStatus(IProgramRecordingStatus.Status.RECORDING, IProgramRecordingStatus.Status.RECORDED))
      {
        return null;
      }
    }

    boolean undelete = "Deleted".equals(recording.getRecordingGroup());

    return new AMenuProgramAction("menuEntry.deleteRecording.title", ICON_RECORDING_DELETE)
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(BackendWrapper backend, ProgressMonitor monitor) throws BackendException
      {
        // The same confirmation pattern as the other recording actions. Any answer but Yes returns
        // quietly.
        int n = JOptionPane.showConfirmDialog(parentWindow,
            "<html>"
                + localizer.msg("menuEntry.deleteRecording.question.text",
                    "Are you sure you want to delete the following recording?") + "<br>"
                + formatRecording(recording) + "</html>",
            localizer.msg("menuEntry.deleteRecording.question.title", "Delete Recording?"), JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE, getChannelIcon(recording));

        if (n != JOptionPane.YES_OPTION)
        {
          return;
        }

        if (monitor != null)
        {
          // These status messages use keys from the "menuEntry.stopRecording" group, so editing
          // those translations changes the texts of both actions.
          monitor.setMessage(localizer.msg("menuEntry.stopRecording.progress.checkFileStatus",
              "Checking file status ..."));
        }

        // ensure that the recording file is really available on the backend
        boolean exists = backend.fileExists(recording);
        // A missing file on the backend stops the action before deleteRecording is called, so
        // nothing is unmarked.
        if (!exists)
        {
          throw new BackendException(localizer.msg("menuEntry.stopRecording.error.fileNotFound",
              "Unable to delete the recording! No recording file available."));
        }

        if (monitor != null)
        {
          monitor.setMessage(localizer.msg("menuEntry.stopRecording.progress.deleteRecording",
              "Deleting recording ... "));
        }

        // delete recording
        backend.deleteRecording(recording);

        if (monitor != null)
        {
          monitor.setMessage(localizer.msg("menuEntry.stopRecording.progress.unmarkProgram", "Unmark program ... "));
        }

        // unmark specific programs
        plugin.unmarkProgram(recording);

        // The listener is told of the deletion only after the backend delete and the unmarking
        // have succeeded.
        if (table != null)
        {
          table.recordingDeleted(recording, backend);
        }

        if (monitor != null)
        {
          monitor.setMessage(localizer.msg("menuEntry.deleteRecording.progress.success",
              "Recording deleted successfully."));
        }
      }
    };
  }

  /**
   * Offers downloading a recording to a local file. It has no events and no progress window, so
   * the file chooser and dialogs run inline in the thread that fired the action.
   */
  public AMenuAction createSaveRecordingItem(final IProgramInfo recording, final IProgramEventListener table)
  {
    return new AMenuProgramAction("menuEntry.downloadRecording.title", ICON_RECORDING_DOWNLOAD, false, false)
    {

      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(BackendWrapper backend, ProgressMonitor monitor) throws CloneNotSupportedException
      {
        // The chooser subclass lets Settings.layoutWindow handle the chooser dialog, keyed by the
        // JFileChooser class name, with the dialog's own size as the default.
        JFileChooser fc = new JFileChooser()
        {
          private static final long serialVersionUID = 1L;

          @Override
          protected JDialog createDialog(Component parent) throws HeadlessException
          {
            JDialog fcd = super.createDialog(parent);
            Settings.layoutWindow(JFileChooser.class.getName(), fcd, fcd.getSize());
            return fcd;
          }
        };

        // use the configured target directory from the settings
        File targetDir = settings.getSaveFileTargetDir();
        // Starts in the directory saved after the last successful choice, if any.
        if (targetDir != null)
        {
          fc.setCurrentDirectory(targetDir);
        }

        // use the recording title as the suggested file name
        String baseName = recording.getBaseName();
        // A file name is suggested only when the recording has a base name. The full title is
        // capitalized word by word and stripped of slashes, colons, asterisks, question marks,
        // double quotes, angle brackets, pipes and spaces. Example: full title "late news: part
        // two" with base name "rec.nuv" suggests "LateNewsPartTwo.nuv".
        if (baseName != null)
        {
          String fileName = recording.getFullTitle();
          fileName = WordUtils.capitalize(fileName);
          fileName = fileName.replaceAll("[\\/:*?\"<>| ]", "");
          // lastIndexOf keeps only the final extension, so "a.b.nuv" gives ".nuv". Without any
          // dot, ".mpg" is appended.
          int idx = baseName.lastIndexOf('.');
          if (idx != -1)
          {
            fileName += baseName.substring(idx);
          }
          else
          {
            fileName += ".mpg";
          }
          fc.setSelectedFile(new File(fileName));
        }

        File targetFile = null;
        boolean fileSelected = false;
        // Repeats the save dialog until a file is accepted. Only cancelling the chooser or
        // choosing Cancel on the overwrite question leaves the method.
        do
        {
          int returnVal = fc.showSaveDialog(parentWindow);
          // Any chooser result other than approve, such as cancel or an error, ends the action at
          // the else branch.
          if (returnVal == JFileChooser.APPROVE_OPTION)
          {
            targetFile = fc.getSelectedFile();
            if (targetFile.exists())
            {
              // ask for overwriting the file
              returnVal = JOptionPane.showConfirmDialog(parentWindow,
                  "<html>" + localizer.msg("menuEntry.downloadRecording.question.text",
                      "The file already exists. Should we overwrite it?") + "</html>",
                  localizer.msg("menuEntry.downloadRecording.question.title", "Overwrite File?"),
                  JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
              // Yes accepts the existing file. No or closing the question reopens the chooser.
              // Cancel leaves the action completely.
              switch (returnVal)
              {
                case JOptionPane.YES_OPTION:
                  fileSelected = true;
                  break;
                case JOptionPane.NO_OPTION:
                  fileSelected = false;
                  break;
                case JOptionPane.CANCEL_OPTION:
                  // Returning here skips saving the directory and the download.
                  return;
                case JOptionPane.CLOSED_OPTION:
                default:
                  fileSelected = false;
                  break;
              }
            }
            else
            {
              // file does not exist
              fileSelected = true;
            }
          }
          else
          {
            // the user wants to cancel
            return;
          }
        }
        while (!fileSelected);

        // remember target directory
        targetDir = targetFile.getParentFile();
        // Only the parent of the accepted file is stored, and only when it exists, so a bare file
        // name leaves the saved directory unchanged.
        if (targetDir != null)
        {
          settings.setSaveFileTargetDir(targetDir);
        }

        // show a progress dialog while downloading from backend
        DownloadStatusDialog dialog = new DownloadStatusDialog(
            UiUtilities.getBestDialogParent(parentWindow), (BackendWrapper) backend.clone(), recording, targetFile);
        // The dialog built above receives a clone of the backend wrapper. The action's own wrapper
        // is disconnected in AMenuProgramAction's finally block once this handler returns.
        Settings.layoutWindow(dialog.getClass().getName(), dialog, dialog.getSize());
        dialog.setVisible(true);
      }
    };
  }

  /**
   * Offers a property view of one recording. It has no events and no progress window, and the
   * dialog is modal with a default size of 640 by 480.
   */
  public AMenuAction createShowRecordingItem(final IProgramInfo recording)
  {
    return new AMenuProgramAction("menuEntry.recordingProperties.title", ICON_RECORDING_PROPERTIES, false, false)
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(BackendWrapper backend, ProgressMonitor monitor)
      {
        PropertyInfoDialog dialog = new PropertyInfoDialog(UiUtilities.getBestDialogParent(parentWindow), recording);
        // NAME holds the label already localized by AMenuAction, so the dialog title matches the
        // menu text.
        dialog.setTitle(getValue(NAME).toString());
        // layout window or set default size
        Settings.layoutWindow(dialog.getClass().getName(),
            dialog, new Dimension(640, 480));
        dialog.setModal(true);
        dialog.setVisible(true);
      }
    };
  }

  /**
   * Generic property view. The title serves as the menu label, where it is localized only if it
   * starts with "menuEntry.", and as the dialog title, where it is used unchanged.
   */
  public <E extends Enum<E>> AbstractAction createShowPropertiesItem(final IPropertyAware<E> propertyAware,
      final String title, String icon)
  {
    return new AMenuProgramAction(title, icon, false, false)
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(BackendWrapper backend, ProgressMonitor monitor)
      {
        PropertyInfoDialog dialog = new PropertyInfoDialog(UiUtilities.getBestDialogParent(parentWindow), propertyAware);
        dialog.setTitle(title);
        // layout window or set default size
        Settings.layoutWindow(dialog.getClass().getName(),
            dialog, new Dimension(640, 480));
        dialog.setModal(true);
        dialog.setVisible(true);
      }
    };
  }

  /**
   * Same as the generic variant, but the objects are taken from the component each time the action
   * runs, not when the item is built.
   */
  public AMenuAction createShowPropertiesItem(final IPropertyAwareComponent propertyAwareComponent, final String title,
      String icon)
  {
    return new AMenuProgramAction(title, icon, false, false)
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(BackendWrapper backend, ProgressMonitor monitor)
      {
        // Whatever array the component returns at click time is handed to the dialog.
        IPropertyAware<?>[] propertyAwareObjects = propertyAwareComponent.getProperyAwareObjects();
        PropertyInfoDialog dialog = new PropertyInfoDialog(UiUtilities.getBestDialogParent(parentWindow),
            propertyAwareObjects);
        dialog.setTitle(title);
        // layout window or set default size
        Settings.layoutWindow(dialog.getClass().getName(),
            dialog, new Dimension(640, 480));
        dialog.setModal(true);
        dialog.setVisible(true);
      }
    };
  }

  /**
   * Offers a list of recordings that conflict with this one. It returns null for a null recording
   * and for a known status other than CONFLICT.
   */
  public AMenuAction createShowConflictingRecordingsWindowItem(final IProgramInfo recording,
      final IProgramEventListener table)
  {
    // only enable this item for recordings marked as conflicting
    if (recording == null)
    {
      return null;
    }

    {
      IProgramRecordingStatus status = recording.getRecordingStatus();
      if (status != null && !status.hasStatus(IProgramRecordingStatus.Status.CONFLICT))
      {
        return null;
      }
    }

    // No progress window, since the handler ends in a modal dialog.
    return new AMenuProgramAction("menuEntry.showConflictingRecordings.title", ICON_CONFLICT, false, false)
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(BackendWrapper backend, ProgressMonitor monitor) throws BackendException
      {
        // get the list of conflicting recordings
        List<IProgramInfo> recordings = backend.getConflictingRecordings(recording);

        // convert them into TV Browser programs
        List<Program> programs = plugin.getProgramMarkers().getTvProgramsByRecording(recordings);

        // add the selected recording at the top of the list
        Program program = plugin.getProgramMarkers().getTvProgramByRecording(recording);
        // The clicked recording goes to index 0 only when it maps to a TV Browser program. This
        // add needs the list returned by getTvProgramsByRecording to be modifiable.
        if (program != null)
        {
          programs.add(0, program);
        }

        // construct a new program list show within a dialog
        MythTvProgramListDialog dialog = new MythTvProgramListDialog(plugin, UiUtilities.getBestDialogParent(parentWindow), programs);
        // The dialog is titled with the action's localized label and defaults to 800 by 650.
        dialog.setTitle(getValue(NAME).toString());
        // layout window or set default size
        Settings.layoutWindow(dialog.getClass().getName(),
            dialog, new Dimension(800, 650));
        dialog.setModal(true);
        dialog.setVisible(true);
      }
    };
  }

  /**
   * Offers the MythWeb detail page of a recording. The base URL is read when the item is built,
   * and a missing URL suppresses the item.
   */
  public AMenuAction createOpenRecordingMythwebItem(final IProgramInfo recording)
  {
    URL mythWebBaseUrl = settings.getMythWebBaseUrl();
    if (mythWebBaseUrl == null)
    {
      return null;
    }

    return new AMenuProgramAction("menuEntry.openRecordingOnMythweb.title", ICON_RECORDING_MYTHWEB, false, false)
    {
      private static final long serialVersionUID = 1L;

      // MythWebUtils builds the detail URL from the base URL and the recording. Launch.openURL
      // then opens it in the browser.
      @Override
      public void actionPerformed(BackendWrapper backend, ProgressMonitor monitor) throws MalformedURLException
      {
        // construct url
        URL mythWebUrl = MythWebUtils.getProgramDetailUrl(mythWebBaseUrl, recording);

        // open url within a browser
        Launch.openURL(mythWebUrl.toExternalForm());
      }
    };
  }

  /**
   * Offers copying the recording's MythWeb stream URL. Like the detail item, it exists only when a
   * base URL is configured at build time.
   */
  public AMenuAction createCopyRecordingStreamUrlItem(final IProgramInfo recording)
  {
    URL mythWebBaseUrl = settings.getMythWebBaseUrl();
    if (mythWebBaseUrl == null)
    {
      return null;
    }

    return new AMenuProgramAction("menuEntry.copyMythwebLinkToClipboard.title", ICON_RECORDING_COPY_URL, false, false)
    {
      private static final long serialVersionUID = 1L;

      // A null stream URL copies an empty string instead of failing.
      @Override
      public void actionPerformed(BackendWrapper backend, ProgressMonitor monitor) throws MalformedURLException
      {
        // construct url
        URL mythWebUrl = MythWebUtils.getProgramStreamUrl(mythWebBaseUrl, recording);

        // copy url to clipboard
        StringSelection stringSelection = new StringSelection(mythWebUrl == null ? "" : mythWebUrl.toExternalForm());
        // A null owner means no ClipboardOwner is notified when other content replaces this text.
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents(stringSelection, null);
      }
    };
  }

  /**
   * Offers the MythWeb program list for a TV Browser channel. This requires a non-null channel
   * that has a mapping in the settings and a configured base URL.
   */
  public AMenuAction createOpenMythwebProgramListItem(final Channel tvBrowserChannel)
  {
    if (tvBrowserChannel == null || !settings.hasChannelMapping(tvBrowserChannel))
    {
      return null;
    }

    // check for a valid base url
    final URL mythWebBaseUrl = settings.getMythWebBaseUrl();
    if (mythWebBaseUrl == null)
    {
      return null;
    }

    return new AMenuProgramAction("menuEntry.openChannelInMythweb.title", ICON_SHOW_MYTHWEB)
    {
      private static final long serialVersionUID = 1L;

      // The MythTV channel id is looked up from the mapping at click time, so a mapping changed
      // after the item was built is still used.
      @Override
      public void actionPerformed(BackendWrapper backend, ProgressMonitor monitor) throws MalformedURLException
      {
        // get the corresponding MythTV ID for the selected channel
        Integer channelId = settings.getChannelId(tvBrowserChannel);

        // get MythTV version
        ProtocolVersion protoVersion = backend.getProtoVersion();

        // The current time is passed as the list's date argument, together with the backend's
        // protocol version.
        Date now = new Date();

        URL mythWebUrl = MythWebUtils.getProgramListUrl(protoVersion, mythWebBaseUrl, channelId, now);

        // open url within a browser
        Launch.openURL(mythWebUrl.toExternalForm());
      }
    };
  }

  /**
   * Offers removing a finished queue entry. Null jobs and unfinished jobs get no item.
   */
  public AMenuAction createDeleteJobItem(final IJobQueue job, final JobsTableModel jobTable)
  {
    if (job == null)
    {
      return null;
    }

    // delete is only possible for already finished jobs
    if (!job.hasFinished())
    {
      return null;
    }

    return new AMenuProgramAction("menuEntry.deleteJob.title", ICON_JOB_DELETE)
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(BackendWrapper backend, ProgressMonitor monitor) throws BackendException
      {
        // The confirmation shows the job together with the recording its table associates with it.
        int n = JOptionPane.showConfirmDialog(parentWindow,
            "<html>"
                + localizer.msg("menuEntry.deleteJob.question.text", "Are you sure you want to delete the job?")
                + "<br>" + formatJob(job, jobTable.getProgramInfo(job)) + "</html>",
            localizer.msg("menuEntry.deleteJob.question.title", "Delete job?"), JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE);

        if (n != JOptionPane.YES_OPTION)
        {
          return;
        }

        // The job is removed from the table model only after the backend reports it deleted. False
        // raises a BackendException.
        boolean deleted = backend.deleteJob(job.getId());
        if (!deleted)
        {
          throw new BackendException(localizer.msg("menuEntry.deleteJob.error", "Unable to delete the job!"));
        }

        if (jobTable != null)
        {
          jobTable.removeJob(job);
        }
      }
    };
  }

  /**
   * Offers queueing commercial flagging. The item is withheld for null recordings, for active
   * recordings, for a null or zero file size, and when either commercial-processing flag is
   * already set.
   */
  public AMenuAction createStartCommflaggingJobItem(final IProgramInfo recording, final JobsTableModel jobTable)
  {
    if (recording == null)
    {
      return null;
    }

    // do not enable this item for currently active recordings
    {
      IProgramRecordingStatus status = recording.getRecordingStatus();
      if (status != null && status.hasStatus(IProgramRecordingStatus.Status.RECORDING))
      {
        return null;
      }
    }

    // do not enable this option for non-recorded recordings or let it disable
    // for in-progress or done recordings
    if (recording.getFileSize() == null || recording.getFileSize() == 0)
    {
      // A file size of null or 0 excludes the item, checked with both conditions before any
      // unboxing.
      return null;
    }
    // FL_COMMPROCESSING or FL_COMMFLAG set withholds the item. The handler tests them again to
    // report which one applies.
    if (recording.getProgramFlags()
        .isSet(IProgramFlags.Flags.FL_COMMPROCESSING)
        || recording.getProgramFlags().isSet(IProgramFlags.Flags.FL_COMMFLAG))
    {
      return null;
    }

    return new AMenuProgramAction("menuEntry.runCommercialFlagging.title", ICON_JOB_START)
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(BackendWrapper backend, ProgressMonitor monitor) throws BackendException
      {
        int n = JOptionPane.showConfirmDialog(
            parentWindow,
            "<html>"
                + localizer.msg("menuEntry.runCommercialFlagging.question.text",
                    "Are you sure you want to start a new commercial flagging job?") + "</html>",
            localizer.msg("menuEntry.runCommercialFlagging.question.title", "Start commercial flagging?"),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (n != JOptionPane.YES_OPTION)
        {
          return;
        }

        if (monitor != null)
        {
          monitor.setMessage(localizer.msg("menuEntry.runCommercialFlagging.progress.checkFileStatus",
              "Checking file status ..."));
        }

        // ensure that the recording file is really available on the backend
        boolean exists = backend.fileExists(recording);
        // A missing recording file aborts before any job is built.
        if (!exists)
        {
          throw new BackendException(localizer.msg("menuEntry.runCommercialFlagging.error.fileNotFound",
              "Unable to start a new job! No recording file available."));
        }

        if (monitor != null)
        {
          monitor.setMessage(localizer.msg(
              "menuEntry.runCommercialFlagging.progress.checkRecordingFlags", "Checking recording flags ..."));
        }

        // Same two flags as at build time, but each now has its own error message.
        IProgramFlags flags = recording.getProgramFlags();
        if (flags.isSet(IProgramFlags.Flags.FL_COMMPROCESSING))
        {
          throw new BackendException(localizer.msg("menuEntry.runCommercialFlagging.error.alreadyRunning",
              "Unable to start a new job! Commercial flagging already in progress."));
        }

        if (flags.isSet(IProgramFlags.Flags.FL_COMMFLAG))
        {
          throw new BackendException(localizer.msg("menuEntry.runCommercialFlagging.error.alreadyDone",
              "Unable to start a new job! Commercial flagging already done."));
        }

        // Both versions are needed to build the JobQueue and to map the job type, status and
        // command enums to values for this backend.
        ProtocolVersion protoVersion = backend.getProtoVersion();
        int dbVersion = backend.getDatabaseVersion();

        if (monitor != null)
        {
          monitor.setMessage(localizer.msg("menuEntry.runCommercialFlagging.progress.createJob",
              "Creating new job ..."));
        }

        // The job is filled property by property. Channel id and recording start time tie it to
        // the recording, type COMMFLAG and status QUEUED describe it, and insert, status and
        // scheduled-run times are all set to the moment of creation.
        JobQueue newJob = new JobQueue(protoVersion, dbVersion);
        newJob.setPropertyValueObject(IJobQueue.Props.CHANNEL_ID, recording.getChannelID());
        newJob.setPropertyValueObject(IJobQueue.Props.REC_START_TIME, recording.getRecordingStartTime());
        newJob.setPropertyValueObject(IJobQueue.Props.INSERT_TIME, new Date());
        newJob.setPropertyValueObject(IJobQueue.Props.TYPE,
            JobType.valueOf(protoVersion, dbVersion, IJobType.Type.COMMFLAG));
        newJob.setPropertyValueObject(IJobQueue.Props.STATUS,
            JobStatus.valueOf(protoVersion, dbVersion, IJobStatus.Status.QUEUED));
        newJob.setPropertyValueObject(IJobQueue.Props.STATUS_TIME, new Date());
        // Fixed comment stored with every job created here. formatJob shows it in the Job-Comment
        // row.
        newJob.setPropertyValueObject(IJobQueue.Props.COMMENT, "Queued via AlviTia");
        newJob.setPropertyValueObject(IJobQueue.Props.FLAGS, 1);
        newJob.setPropertyValueObject(IJobQueue.Props.SCHEDULED_RUN_TIME, new Date());

        // addJob returns the new id, or null on failure, which aborts before the table model is
        // touched. On success newJob itself is added to jobTable.
        Integer newJobId = backend.addJob(newJob);
        if (newJobId == null)
        {
          throw new BackendException(localizer.msg("menuEntry.runCommercialFlagging.error.enqueueingFailed",
              "Unable to start a new job! Job could not be stored into into database."));
        }

        // add the new job to the tables model
        jobTable.addJob(newJob);

        if (monitor != null)
        {
          monitor.setMessage(localizer.msg("menuEntry.runCommercialFlagging.progress.success",
              "Commercial flagging job successfully enqueued."));
        }
      }
    };
  }

  /**
   * Offers stopping a job. It is offered only for non-null jobs that have not finished.
   */
  public AMenuAction createStopJobItem(final IJobQueue job, final JobsTableModel jobTable)
  {
    if (job == null)
    {
      return null;
    }

    // stop is only possible for unfinished jobs
    if (job.hasFinished())
    {
      return null;
    }

    return new AMenuProgramAction("menuEntry.stopJob.title", ICON_JOB_STOP)
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(BackendWrapper backend, ProgressMonitor monitor) throws BackendException
      {
        int n = JOptionPane.showConfirmDialog(parentWindow,
            "<html>"
                + localizer.msg("menuEntry.stopJob.question.text", "Are you sure you want to stop the job?") + "<br>"
                + formatJob(job, jobTable.getProgramInfo(job)) + "</html>",
            localizer.msg("menuEntry.stopJob.question.title", "Stop job?"),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (n != JOptionPane.YES_OPTION)
        {
          return;
        }

        // The command is built for this backend's protocol and database versions. It is stored on
        // the job object before sending, so the job carries the requested command when the table
        // updates it.
        IJobCommand command = JobCommands.valueOf(backend.getProtoVersion(), backend.getDatabaseVersion(),
            IJobCommand.Commands.STOP);
        job.setPropertyValueObject(IJobQueue.Props.COMMANDS, command);

        // Only the job id and the command go to the backend. A false result raises a
        // BackendException and skips the table update.
        boolean success = backend.controlJob(job.getId(), command);

        if (!success)
        {
          throw new BackendException(localizer.msg("menuEntry.stopJob.error.stoppingFailed", "Unable to stop the job!"));
        }

        // Refreshes the job's row through the still-connected backend.
        jobTable.updateJob(backend, job);
      }
    };
  }

  /**
   * Offers pausing a job. It is offered only for unfinished jobs whose status is not already
   * PAUSED.
   */
  public AMenuAction createPauseJobItem(final IJobQueue job, final JobsTableModel jobTable)
  {
    if (job == null)
    {
      return null;
    }

    // pause is only possible for unfinished jobs
    if (job.hasFinished())
    {
      return null;
    }

    // do not pause already paused jobs
    if (job.getStatus().hasEnum(IJobStatus.Status.PAUSED))
    {
      return null;
    }

    return new AMenuProgramAction("menuEntry.pauseJob.title", ICON_JOB_PAUSE)
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(BackendWrapper backend, ProgressMonitor monitor) throws BackendException
      {
        int n = JOptionPane.showConfirmDialog(parentWindow,
            "<html>"
                + localizer.msg("menuEntry.pauseJob.question.text", "Are you sure you want to pause the job?")
                + "<br>" + formatJob(job, jobTable.getProgramInfo(job)) + "</html>",
            localizer.msg("menuEntry.pauseJob.question.title", "Pause job?"), JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE);

        if (n != JOptionPane.YES_OPTION)
        {
          return;
        }

        // Same send-and-update sequence as stopping, with the PAUSE command.
        IJobCommand command = JobCommands.valueOf(backend.getProtoVersion(), backend.getDatabaseVersion(),
            IJobCommand.Commands.PAUSE);
        job.setPropertyValueObject(IJobQueue.Props.COMMANDS, command);

        boolean success = backend.controlJob(job.getId(), command);

        if (!success)
        {
          throw new BackendException(localizer.msg("menuEntry.pauseJob.error.pausingFailed", "Unable to pause the job!"));
        }

        jobTable.updateJob(backend, job);
      }
    };
  }

  /**
   * Offers resuming a job. It is offered only for unfinished jobs in PAUSED status. It shares the
   * start icon with the commercial-flagging item.
   */
  public AMenuAction createResumeJobItem(final IJobQueue job, final JobsTableModel jobTable)
  {
    if (job == null)
    {
      return null;
    }

    // resuming is only possible for unfinished jobs
    if (job.hasFinished())
    {
      return null;
    }

    // only paused jobs can be resumed
    if (!job.getStatus().hasEnum(IJobStatus.Status.PAUSED))
    {
      return null;
    }

    return new AMenuProgramAction("menuEntry.resumeJob.title", ICON_JOB_START)
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(BackendWrapper backend, ProgressMonitor monitor) throws BackendException
      {
        int n = JOptionPane.showConfirmDialog(parentWindow,
            "<html>"
                + localizer.msg("menuEntry.resumeJob.question.text", "Are you sure you want to resume the job?")
                + "<br>" + formatJob(job, jobTable.getProgramInfo(job)) + "</html>",
            localizer.msg("menuEntry.resumeJob.question.title", "Resume job?"), JOptionPane.YES_NO_OPTION,
            JOptionPane.QUESTION_MESSAGE);

        if (n != JOptionPane.YES_OPTION)
        {
          return;
        }

        // Same send-and-update sequence as stopping, with the RESUME command.
        IJobCommand command = JobCommands.valueOf(backend.getProtoVersion(), backend.getDatabaseVersion(),
            IJobCommand.Commands.RESUME);
        job.setPropertyValueObject(IJobQueue.Props.COMMANDS, command);

        boolean success = backend.controlJob(job.getId(), command);

        if (!success)
        {
          throw new BackendException(localizer.msg("menuEntry.resumeJob.error.resumingFailed",
              "Unable to resume the job!"));
        }

        jobTable.updateJob(backend, job);
      }
    };
  }

  /**
   * Item that shows the Mythweb main page
   *
   * @return menu item
   */
  public AMenuAction createOpenMythwebItem()
  {
    // Unlike the recording-based MythWeb items, this item always exists and reports availability
    // through isAvailable instead.
    return new AMenuAction("menuEntry.openMythweb.title", ActionUtil.ICON_SHOW_MYTHWEB)
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed() throws MalformedURLException
      {
        // The base URL is read at click time, not when the item is built.
        URL mythWebBaseUrl = settings.getMythWebBaseUrl();
        Launch.openURL(mythWebBaseUrl.toExternalForm());
      }

      // Available only when the backend is connected, a backend host is configured and a MythWeb
      // base URL is set.
      @Override
      public boolean isAvailable()
      {
        if (!plugin.isBackendConnected())
        {
          return false;
        }

        if (!settings.isBackendHostConfigured())
        {
          return false;
        }

        return settings.getMythWebBaseUrl() != null;
      }

      // The configuration check comes first, so an unconfigured host reports "not configured" even
      // when the backend is also unreachable. Null means no tooltip key applies.
      @Override
      protected String getTooltipKey()
      {
        if (!settings.isBackendHostConfigured())
        {
          return "status.backendNotConfigured";
        }
        else if (!plugin.isBackendConnected())
        {
          return "status.backendNotReachable";
        }

        return null;
      }
    };
  }

  /**
   * Create an item that dispatches a refresh event to reload the information
   * from the backend.
   *
   * @return menu item
   */
  public AMenuAction createResyncItem()
  {
    // Asks the plugin to reload from the backend by dispatching ACTION_REFRESH. It does not
    // contact the backend itself.
    return new AMenuAction("menuEntry.refreshData.title", ActionUtil.ICON_SYNCHRONIZE)
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed()
      {
        plugin.dispatchEvent(UpdateEventType.ACTION_REFRESH);
      }

      @Override
      public boolean isAvailable()
      {
        // Same connection and configuration tests as the other backend items, without the MythWeb
        // URL test.
        if (!plugin.isBackendConnected())
        {
          return false;
        }

        return settings.isBackendHostConfigured();
      }

      @Override
      protected String getTooltipKey()
      {
        // Same order as the other tooltip keys: configuration first, then reachability.
        if (!settings.isBackendHostConfigured())
        {
          return "status.backendNotConfigured";
        }
        else if (!plugin.isBackendConnected())
        {
          return "status.backendNotReachable";
        }

        return null;
      }
    };
  }

  /**
   * Create an item that shows the status information window.
   *
   * @return menu item
   */
  public AMenuAction createStatusWindowItem()
  {
    // Delegates to showStatusWindow, so this menu item and direct callers share the same
    // close-then-reopen behaviour.
    return new AMenuAction("menuEntry.openStatus.title", ActionUtil.ICON_SHOW_STATUS)
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed()
      {
        showStatusWindow();
      }

      @Override
      public boolean isAvailable()
      {
        if (!plugin.isBackendConnected())
        {
          return false;
        }

        return settings.isBackendHostConfigured();
      }

      @Override
      protected String getTooltipKey()
      {
        if (!settings.isBackendHostConfigured())
        {
          return "status.backendNotConfigured";
        }
        else if (!plugin.isBackendConnected())
        {
          return "status.backendNotReachable";
        }

        return null;
      }
    };
  }

  /**
   * Create and show the status information window, closing a previously opened one.
   */
  public void showStatusWindow()
  {
    // Runs on a new thread, so the caller returns at once while the modal dialog blocks only this
    // thread. An open status dialog known to the plugin is closed before the new one is built, at
    // a default size of 840 by 650.
    Thread backgroundThread = new Thread()
    {
      @Override
      public void run()
      {
        MythTvStatusDialog dialog = plugin.getStatusDialog();
        if (dialog != null)
        {
          dialog.close();
        }
        dialog = new MythTvStatusDialog(plugin, UiUtilities.getBestDialogParent(parentWindow));
        // layout window or set default size
        Settings.layoutWindow(dialog.getClass().getName(),
            dialog, new Dimension(840, 650));
        dialog.setModal(true);
        dialog.setVisible(true);

        // remember the dialog in the main class
        plugin.setStatusDialog(dialog);
      }
    };
    backgroundThread.start();
  }

  /**
   * Item that shows the window with the recordings of all channels.
   *
   * @return menu item
   */
  public AMenuAction createShowRecordingsWindowItem()
  {
    // Passes null as the channel to the channel-specific variant.
    return createShowRecordingsWindowItem(null);
  }

  /**
   * Item that shows the window with the recordings for the specified
   * TV Browser channel.
   *
   * @param channel TV Browser channel
   * @return menu item
   */
  public AMenuAction createShowRecordingsWindowItem(final Channel channel)
  {
    // The programs are fetched from the plugin's program markers each time the item runs, for the
    // given channel or null.
    return new AMenuAction("menuEntry.showRecordings.title", ActionUtil.ICON_SHOW_RECORDINGS_PENDING)
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed()
      {
        MythTvProgramListDialog dialog = new MythTvProgramListDialog(plugin, UiUtilities.getBestDialogParent(parentWindow),
            plugin.getProgramMarkers().getPrograms(channel));
        // layout window or set default size
        Settings.layoutWindow(dialog.getClass().getName(),
            dialog, new Dimension(800, 650));
        dialog.setModal(true);
        dialog.setVisible(true);
      }

      @Override
      public boolean isAvailable()
      {
        if (!plugin.isBackendConnected())
        {
          return false;
        }

        return settings.isBackendHostConfigured();
      }

      @Override
      protected String getTooltipKey()
      {
        if (!settings.isBackendHostConfigured())
        {
          return "status.backendNotConfigured";
        }
        else if (!plugin.isBackendConnected())
        {
          return "status.backendNotReachable";
        }

        return null;
      }
    };
  }

  /**
   * Item that shows the configuration dialog for this plug-in.
   *
   * @return menu item
   */
  public AMenuAction createShowConfigItem()
  {
    // Uses TV Browser's preferences icon at 16 pixels through the ImageIcon constructor. Without
    // an isAvailable override the item is always available.
    return new AMenuAction("menuEntry.openSettings.title", TVBrowserIcons.preferences(16))
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed()
      {
        Plugin.getPluginManager().showSettings(plugin);
      }

    };
  }

  /**
   * Item that activates Wake-On-LAN support triggered from the menu.
   *
   * @return menu item
   */
  public AMenuAction createWakeOnLanItem()
  {
    // Offers waking the backend through Wake-On-LAN.
    return new AMenuAction("menuEntry.wol.title", ActionUtil.ICON_WOL)
    {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed()
      {
        // The wake-up runs on its own thread. Exceptions there never reach AMenuAction's handler,
        // so this thread catches them and reports them itself.
        Thread backgroundThread = new Thread()
        {
          @Override
          public void run()
          {
            try
            {
              // The host name is read only to fill the {0} placeholder of the messages.
              String backendHost = settings.getBackendHost();

              // create a wrapper but do not connect now
              BackendWrapper backend = plugin.createBackendWrapper();

              // call Wake-On-LAN support
              boolean success = backend.wakeOnLan();

              // A false result shows an error dialog and no refresh is dispatched.
              if (!success)
              {
                JOptionPane.showMessageDialog(
                    parentWindow,
                    localizer.msg("menuEntry.wol.error.wakeupFailed.text", "Unable to wakeup the MythTv backend {0}.",
                        backendHost),
                    localizer.msg("menuEntry.wol.error.wakeupFailed.title", "Wakeup failed!"), JOptionPane.ERROR_MESSAGE);
              }
              else
              {
                // dispatch resync event
                plugin.dispatchEvent(UpdateEventType.ACTION_REFRESH);

                // The refresh is dispatched before the success dialog, so reloading starts while
                // the dialog is open.
                JOptionPane.showMessageDialog(
                    parentWindow,
                    localizer.msg("menuEntry.wol.success.text", "MythTV backend {0} started successfully.",
                        backendHost),
                    localizer.msg("menuEntry.wol.success.title", "Wakeup succeeded!"), JOptionPane.INFORMATION_MESSAGE);
              }
            }
            catch (Exception e)
            {
              // build the error message by concatenating the error messages of nested exceptions
              String errorMessage = buildExceptionString(e);
              // Same reporting as AMenuAction: all messages of the cause chain, one per line.
              ErrorHandler.handle(errorMessage, e);
            }
          }
        };
        backgroundThread.start();
      }

      // Available only when the settings allow Wake-On-LAN and the backend is not already
      // connected.
      @Override
      public boolean isAvailable()
      {
        if (!settings.isWolPossible())
        {
          return false;
        }
        return !plugin.isBackendConnected();
      }

      // Always returns a key. Checked in order: already connected, host not configured, missing or
      // empty MAC address, otherwise the normal tooltip.
      @Override
      protected String getTooltipKey()
      {
        String backendMacAddress = settings.getBackendMacAddress();

        if (plugin.isBackendConnected())
        {
          return "status.backendAlreadyRunning";
        }
        else if (!settings.isBackendHostConfigured())
        {
          return "status.backendNotConfigured";
        }
        else if (backendMacAddress == null || backendMacAddress.length() == 0)
        {
          return "menuEntry.wol.tiptext.noMacAddress";
        }

        // enabled
        return "menuEntry.wol.tiptext";
      }
    };
  }

  /**
   * Base class for the menu items that are executed directly within the action
   * handler. The handler catches all <code>Throwable</code>s and displays them
   * within the error dialog.
   */
  public abstract class AMenuAction extends AbstractAction
  {
    private static final long serialVersionUID = 1L;

    /**
     * Delegates with a null tooltip.
     */
    public AMenuAction(String itemName, String iconName)
    {
      this(itemName, null, iconName);
    }

    /**
     * Loads the named icon from the plugin's "apps" icons at 16 pixels.
     */
    public AMenuAction(String itemName, String tipText, String iconName)
    {
      this(itemName, plugin.createImageIcon("apps", iconName, 16));
    }

    public AMenuAction(String itemName, ImageIcon itemIcon)
    {
      this(itemName, null, itemIcon);
    }

    /**
     * The name goes through localizeMenuText, so only "menuEntry." keys are translated. A tooltip
     * is stored as SHORT_DESCRIPTION only when one is given.
     */
    public AMenuAction(String itemName, String tipText, ImageIcon itemIcon)
    {
      super(localizeMenuText(itemName), itemIcon);

      if (tipText != null)
      {
        putValue(SHORT_DESCRIPTION, localizeMenuText(tipText));
      }
    }

    /**
     * Action has to be handled by sub classes.
     * @throws Exception in case of any error
     */
    protected abstract void actionPerformed() throws Exception;

    /**
     * Default for items that need no backend. The backend-based items override this.
     */
    protected boolean isAvailable()
    {
      return true;
    }

    /**
     * Null means the item supplies no tooltip key.
     */
    protected String getTooltipKey()
    {
      return null;
    }

    /**
     * Swing entry point. It catches Throwable, including Errors, so a failing item shows the error
     * dialog instead of propagating out of the listener.
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
      try
      {
        // perform the action
        actionPerformed();
      }
      catch (Throwable exception)
      {
        // build the error message by concatenating the error messages of nested exceptions
        String errorMessage = buildExceptionString(exception);
        ErrorHandler.handle(errorMessage, exception);
      }
    }
  }

  /**
   * Base class for the menu items that are executed with a connected backend,
   * optionally within a progress window.
   * The handler catches all <code>Throwable</code>s and displays them
   * within the error dialog.
   */
  private abstract class AMenuProgramAction extends AMenuAction
  {
    private static final long serialVersionUID = 1L;
    /**
     * Passed to BackendWrapper.connect on every invocation.
     */
    private boolean withEvents = false;
    /**
     * Chooses between running in a ProgressWindow and running inline.
     */
    private boolean useProgressWindow = false;
    /**
     * Created once when the action is constructed and reused for every invocation. Each run
     * connects it and disconnects it again in the finally block.
     */
    private BackendWrapper actionBackend = plugin.createBackendWrapper();

    /**
     * Defaults: no events, with a progress window, since the three-argument constructor passes
     * true.
     */
    public AMenuProgramAction(String itemName, String iconName)
    {
      this(itemName, iconName, false);
    }

    public AMenuProgramAction(String itemName, String iconName, boolean withEvents)
    {
      this(itemName, iconName, withEvents, true);
    }

    /**
     * Only this constructor can turn the progress window off, as the save, property, conflict and
     * MythWeb items do.
     */
    public AMenuProgramAction(String itemName, String iconName, boolean withEvents, boolean showProgressWindow)
    {
      super(itemName, iconName);
      this.withEvents = withEvents;
      this.useProgressWindow = showProgressWindow;
    }

    /**
     * Not used by this class; the backend based variants are called instead.
     * @throws Exception in case of any error
     */
    @Override
    protected void actionPerformed() throws Exception
    {
      /*
       * empty
       */
    }

    /**
     * Action has to be handled by sub classes.
     *
     * Performs the actions with a ready initialized backend connection.
     * Either this method or <code>actionPerformed(BackendWrapper, ProgressMonitor)</code> has to be implemented.
     * <p>
     * The default implementation calls <code>actionPerformed(BackendWrapper, ProgressMonitor)</code>.
     *
     * @param event the triggering event
     * @param backend a initialized backend
     * @param monitor progress monitor
     * @throws Exception in case of any error
     */
    protected void actionPerformed(ActionEvent event, BackendWrapper backend, ProgressMonitor monitor)
        throws Exception
    {
      // Subclasses that do not need the event override the two-argument variant, and the event is
      // dropped here.
      actionPerformed(backend, monitor);
    }

    /**
     * Action has to be handled by sub classes.
     *
     * Performs the actions with a ready initialized backend connection.
     * @param backend a initialized backend
     * @param monitor progress monitor
     *
     * @throws Exception in case of any error
     */
    protected void actionPerformed(BackendWrapper backend, ProgressMonitor monitor) throws Exception
    {
      /*
       * empty
       */
    }

    /**
     * Connects, runs the handler and always disconnects. A failure in connect also lands in the
     * catch, so the handler never runs without a connection.
     */
    @Override
    public void actionPerformed(final ActionEvent event)
    {
      // initialize the monitor
      final ProgressWindow monitor = this.useProgressWindow ? new ProgressWindow(parentWindow) : null;

      Progress progress = new Progress()
      {
        @Override
        public void run()
        {
          try
          {
            // connect
            actionBackend.connect(withEvents);

            // perform the actions
            actionPerformed(event, actionBackend, monitor);
          }
          catch (Throwable backendException)
          {
            // With a progress window the error text is also shown as the last status message.
            if (monitor != null)
            {
              monitor.setMessage(backendException.getMessage());
            }

            // build the error message by concatenating the error messages of
            // nested exceptions
            String errorMessage = buildExceptionString(backendException);

            ErrorHandler.handle(errorMessage, backendException);
          }
          finally
          {
            // disconnect
            actionBackend.disconnect();
          }
        }
      };

      // The progress window runs the work itself. Without one, the work runs in the thread that
      // fired the action.
      if (this.useProgressWindow)
      {
        monitor.run(progress);
      }
      else
      {
        // run without progress window
        progress.run();
      }
    }
  }

  /**
   * Returns the corresponding channel icon for the recording.
   *
   * @param recording recording
   * @return the icon or <code>null</code>
   */
  public Icon getChannelIcon(IProgramInfo recording)
  {
    // Maps the recording to its TV Browser program through the plugin, then takes that program's
    // channel icon. Null at any step yields null.
    if (recording == null)
    {
      return null;
    }

    Program tvProgram = plugin.getTvProgramByRecording(recording);
    return getChannelIcon(tvProgram);
  }

  /**
   * Returns the corresponding channel icon for the program.
   *
   * @param tvProgram program
   * @return the icon or <code>null</code>
   */
  public Icon getChannelIcon(Program tvProgram)
  {
    // Programs or channels without an icon also yield null.
    if (tvProgram == null)
    {
      return null;
    }

    Channel channel = tvProgram.getChannel();
    if (channel == null)
    {
      return null;
    }

    return channel.getIcon();
  }

  /**
   * Concatenates all exception messages with '\n'.
   *
   * @param exception the last exception
   * @return concatenated messages
   */
  public static String buildExceptionString(Throwable exception)
  {
    // Walks the cause chain from the given exception. Each non-null message is appended with a
    // trailing newline and null messages are skipped. An exception "A" caused by one with no
    // message, itself caused by "B", gives "A\nB\n". A chain with no messages gives an empty
    // string.
    StringBuilder errorMessage = new StringBuilder();
    Throwable nestedException = exception;
    for (; nestedException != null; nestedException = nestedException.getCause())
    {
      String errorDescription = nestedException.getMessage();
      if (errorDescription != null)
      {
        errorMessage.append(errorDescription).append("\n");
      }
    }
    return errorMessage.toString();
  }

  /**
   * Localizes the specified menu item title.
   *
   * @param menuItemTitle title
   * @return the localized title
   */
  public static String localizeMenuText(String menuItemTitle)
  {
    // Null stays null. Only strings starting with "menuEntry." are treated as keys, with the key
    // itself as fallback text. A plain title such as "Jobs" is returned unchanged.
    if (menuItemTitle == null)
    {
      return null;
    }

    if (!menuItemTitle.startsWith("menuEntry."))
    {
      // not a menu entry
      return menuItemTitle;
    }

    return localizer.msg(menuItemTitle, menuItemTitle);
  }
}
