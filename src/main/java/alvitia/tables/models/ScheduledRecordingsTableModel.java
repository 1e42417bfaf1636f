/*
 * Table model of the backend's pending recordings, over the recording list kept by
 * ARecordingsTableModel: each row is one program info, and a column number picks a Columns
 * constant by ordinal. updateAll replaces the whole list from the backend and redraws the table.
 * recordingStopped fetches one recording again and hands it to the base class's delete or update
 * path. Both hold updateSync, so the two never change the list at the same time.
 */
package alvitia.tables.models;

import alvitia.AlviTia;
import alvitia.backend.BackendException;
import alvitia.backend.BackendWrapper;

import org.jmythapi.IBasicChannelInfo;
import org.jmythapi.protocol.response.IProgramInfo;

import util.ui.Localizer;

/**
 * The pending recordings of the backend: scheduled, in conflict and recording now.
 */
public class ScheduledRecordingsTableModel extends ARecordingsTableModel {
    private static final long serialVersionUID = 1L;

    /**
     * Declaration order is the column order: every column method indexes Columns.values() by
     * column number, so reordering constants reorders the table, and a column past the last
     * constant throws ArrayIndexOutOfBoundsException.
     */
    public enum Columns{
        DATE,
        CHANNEL,
        DURATION,
        RECORDING
    }

    private static final Localizer localizer = Localizer.getLocalizerFor(AlviTia.class);

    @Override
    public int getColumnCount() {
        return Columns.values().length;
    }

    @Override
    public String getColumnName(int column) {
        switch(Columns.values()[column]){
            case DATE: return localizer.msg("table.scheduled.colname.date.title", "Date");
            case CHANNEL: return localizer.msg("table.scheduled.colname.channel.title", "Channel");
            case DURATION: return localizer.msg("table.scheduled.colname.length.title", "Length");
            case RECORDING: return localizer.msg("table.scheduled.colname.program.title", "Programm");
            default: return null;
        }
    }

    @Override
    public Class<?> getColumnClass(int column) {
        switch(Columns.values()[column]){
            // CHANNEL and RECORDING both hold the whole program info; the declared classes let the
            // table choose a different default renderer for each of those columns.
            case CHANNEL: return IBasicChannelInfo.class;
            case RECORDING: return IProgramInfo.class;
            case DURATION: return Integer.class;
            default: return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        IProgramInfo recording = getProgramInfo(rowIndex);
        if (recording == null){
            // A row with no program info yields an empty cell in every column.
            return null;
        }
        switch(Columns.values()[columnIndex]){
            // The one start-time argument is used twice, as ISO date and 24-hour time, e.g.
            // 2027-01-15 20:15.
            case DATE: return String.format("%1$tF %1$tR", recording.getStartDateTime());
            case CHANNEL: return recording;
            case DURATION: return recording.getRecordingDuration();
            case RECORDING: return recording;
            default: return null;
        }
    }

    @Override
    public void recordingStopped(IProgramInfo recording, BackendWrapper backend) throws BackendException {
        if (recording == null){
            return;
        }
        synchronized (updateSync) {
            // Only a recording the table holds is refreshed, matched by channel id and recording
            // start time; any other stopped recording is ignored.
            if (findRecording(recording.getChannelID(), recording.getRecordingStartTime()) == -1){
                return;
            }
            // A stopped recording is no longer pending; keep the row only while the backend still lists it.
            IProgramInfo newRecording = backend.getPendingRecording(recording.getChannelID(), recording.getRecordingStartTime());
            if (newRecording == null){
                recordingDeleted(recording, backend);
            }else{
                recordingUpdated(newRecording, backend);
            }
        }
    }

    @Override
    public void updateAll(final BackendWrapper backend) throws BackendException {
        synchronized (updateSync) {
            // The list is replaced wholesale, and fireTableDataChanged makes the JTable redraw
            // every row rather than track single changes.
            setRecordings(backend.getPendingRecordings());
            fireTableDataChanged();
        }
    }
}
