/*
 * Lists finished recordings fetched from the backend, building on the row list, lookup map and
 * updateSync lock of ARecordingsTableModel. Columns follow the order of the Columns constants.
 * updateAll loads the whole list. When a recording stops, only a recording already in the table is
 * fetched again from the backend. Its row is then replaced, or removed if the backend no longer
 * returns it.
 */
package alvitia.tables.models;

import alvitia.AlviTia;
import alvitia.backend.BackendException;
import alvitia.backend.BackendWrapper;

import org.jmythapi.IBasicChannelInfo;
import org.jmythapi.protocol.response.IProgramInfo;
import org.jmythapi.protocol.response.IProgramInfoList;

import util.ui.Localizer;

public class FinishedRecordingsTabelModel extends ARecordingsTableModel implements IProgramAwareTableModel{
    private static final long serialVersionUID = 1L;

    /**
     * Each constant's ordinal is its column index, so reordering the constants reorders the
     * columns.
     */
    public enum Columns{
        DATE,
        CHANNEL,
        DURATION,
        SIZE,
        RECORDING
    }

    private static final Localizer localizer = Localizer.getLocalizerFor(AlviTia.class);

    @Override
    public int getColumnCount() {
        return Columns.values().length;
    }

    @Override
    public String getColumnName(int column) {
        // An index outside the constants throws ArrayIndexOutOfBoundsException.
        Columns col = Columns.values()[column];
        switch(col){
            case DATE: return localizer.msg("table.finished.colname.date.title", "Date");
            case CHANNEL: return localizer.msg("table.finished.colname.channel.title", "Channel");
            case RECORDING: return localizer.msg("table.finished.colname.program.title", "Programm");
            case DURATION: return localizer.msg("table.finished.colname.length.title", "Length");
            case SIZE: return localizer.msg("table.finished.colname.size.title", "File Size");
            default:
                return null;
        }
    }

    @Override
    public Class<?> getColumnClass(int column) {
        Columns col = Columns.values()[column];
        switch(col){
            case CHANNEL: return IBasicChannelInfo.class;
            case RECORDING: return IProgramInfo.class;
            case DURATION: return Integer.class;
            case SIZE: return Long.class;
            default: return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        IProgramInfo recording = getProgramInfo(rowIndex);
        if (recording == null){
            return null;
        }
        Columns col = Columns.values()[columnIndex];
        switch(col){
            // Formats the start as year-month-day followed by 24-hour hours and minutes.
            case DATE: return String.format("%1$tF %1$tR", recording.getStartDateTime());
            // The channel and recording columns both hand the whole program object to the renderer
            // chosen by column class.
            case CHANNEL: return recording;
            case RECORDING: return recording;
            case DURATION: return recording.getRecordingElapsedMinutes();
            case SIZE: return recording.getFileSize();
            default: return null;
        }
    }

    @Override
    public void recordingStopped(IProgramInfo recording, BackendWrapper backend) throws BackendException {
        if (recording == null){
            return;
        }
        synchronized (updateSync) {
            // Recordings not yet in this table are ignored here.
            int idx = findRecording(recording.getChannelID(), recording.getRecordingStartTime());
            if (idx == -1){
                return;
            }
            //Recording already was in "finished recordings" table, fetch the updated recording from the backend
            IProgramInfo newRecording = backend.getProgramInfo(recording);
            if (newRecording == null){
                //Recording was removed from backend, delete it from the table
                recordingDeleted(recording, backend);
            }else{
                // This call and recordingDeleted both lock updateSync again. Java monitors are
                // reentrant, so the lock this thread already holds does not block them.
                recordingUpdated(newRecording, backend);
            }
        }
    }

    @Override
    public void updateAll(final BackendWrapper backend) throws BackendException {
        synchronized (updateSync) {
            // The backend fetch happens inside the lock, so readers wait until the new list and
            // map are in place.
            IProgramInfoList recordings = backend.getFinishedRecordings();
            setRecordings(recordings);
            // Needed because setRecordings fires no event itself.
            fireTableDataChanged();
        }
    }
}
