/*
 * Shows one row per encoder from the status list the backend returns: the recorder, its state and
 * the program it is recording. updateAll replaces the whole list. Recording events first locate a
 * row, either by the program an encoder is recording (findRecording) or by recorder id
 * (findEncoder). They then ask the backend for just that encoder's status and replace the row.
 * When recordingAdded cannot place the recorder, the whole list is reloaded instead. File size
 * changes are written into the held program object without asking the backend.
 */
package alvitia.tables.models;

import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import alvitia.AlviTia;
import alvitia.backend.BackendException;
import alvitia.backend.BackendWrapper;

import org.jmythapi.IBasicChannelInfo;
import org.jmythapi.IRecorderInfo;
import org.jmythapi.protocol.response.IProgramInfo;
import org.jmythapi.protocol.response.IRemoteEncoderState;

import util.ui.Localizer;

public class EncoderTabelModel extends AbstractTableModel implements IProgramAwareTableModel{
    private static final long serialVersionUID = 1L;

    /**
     * These column indexes are used by getColumnName, getColumnClass and getValueAt;
     * getColumnCount returns 4 to match them.
     */
    public static final int COLUMN_ENCODER = 0;
    public static final int COLUMN_STATUS = 1;
    public static final int COLUMN_CHANNEL = 2;
    public static final int COLUMN_PROGRAM = 3;

    private static final Localizer localizer = Localizer.getLocalizerFor(AlviTia.class);

    /**
     * Null until the first updateAll. Until then there are no rows, and every lookup returns -1 or
     * null.
     */
    private List<BackendWrapper.MythTvEncoderStatus> encoderStatus;

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public int getRowCount() {
        return encoderStatus == null ? 0 : encoderStatus.size();
    }

    /**
     * @return The number of encoders that are in a changing state (see
     *         {@link IRemoteEncoderState#hasState(IRemoteEncoderState.State)}).
     */
    public int getChangingStateCount(){
        // Returns 0 before the first load.
        if (encoderStatus == null){
            return 0;
        }
        int counter = 0;
        for (BackendWrapper.MythTvEncoderStatus nextEncoderStatus : encoderStatus) {
            IRemoteEncoderState encoderState = nextEncoderStatus.getEncoderState();
            // Counts encoders whose state includes CHANGING_STATE, whatever other states they also
            // report.
            if (encoderState.hasState(IRemoteEncoderState.State.CHANGING_STATE)){
                counter++;
            }
        }
        return counter;
    }

    @Override
    public String getColumnName(int column) {
        switch(column){
            case COLUMN_ENCODER: return localizer.msg("table.encoders.colname.encoder.title", "Encoder");
            case COLUMN_STATUS: return localizer.msg("table.encoders.colname.status.title", "Status");
            case COLUMN_CHANNEL: return localizer.msg("table.encoders.colname.channel.title", "Channel");
            case COLUMN_PROGRAM: return localizer.msg("table.encoders.colname.program.title", "Programm");
            default: return null;
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch(columnIndex){
            case COLUMN_ENCODER: return IRecorderInfo.class;
            case COLUMN_STATUS: return IRemoteEncoderState.class;
            case COLUMN_CHANNEL: return IBasicChannelInfo.class;
            case COLUMN_PROGRAM: return IProgramInfo.class;
            default: return String.class;
        }
    }

    @Override
    public int getProgramCount() {
        // Counts only encoders that are recording a program. With three encoders and one of them
        // recording, the result is 1, while getRowCount returns 3.
        int counter = 0;
        if (encoderStatus != null){
            for (BackendWrapper.MythTvEncoderStatus status : encoderStatus) {
                if (status.getProgramInfo() != null){
                    counter++;
                }
            }
        }
        return counter;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        BackendWrapper.MythTvEncoderStatus encoderStatus = getEncoderStatus(rowIndex);
        if (encoderStatus == null){
            return null;
        }

        switch(columnIndex){
            case COLUMN_ENCODER:
                return encoderStatus.getRecorderInfo();
            case COLUMN_STATUS:
                return encoderStatus.getEncoderState();
            case COLUMN_CHANNEL:
            // Both columns return the same IProgramInfo object. The column class decides which
            // renderer a JTable picks: IBasicChannelInfo for the channel column and IProgramInfo
            // for the program column.
            case COLUMN_PROGRAM:
                return encoderStatus.getProgramInfo();
            default:
                return null;
        }
    }

    /**
     * @param rowIndex
     * @return The {@link BackendWrapper.MythTvEncoderStatus} for the encoder in row
     *         <code>rowIndex</code>
     */
    public BackendWrapper.MythTvEncoderStatus getEncoderStatus(int rowIndex){
        if (encoderStatus == null || encoderStatus.isEmpty()){
            return null;
        }
        // An empty or unloaded list gives null; any other index goes straight to List.get.
        return encoderStatus.get(rowIndex);
    }

    @Override
    public IProgramInfo getProgramInfo(int rowIndex) {
        BackendWrapper.MythTvEncoderStatus encoderStatus = getEncoderStatus(rowIndex);
        if (encoderStatus == null){
            return null;
        }
        return encoderStatus.getProgramInfo();
    }

    @Override
    public IProgramInfo getProgramInfo(Integer channelId, Date recStartTime) {
        // Goes through the row index because a program can only be reached through the encoder
        // that is recording it.
        int recordingIdx = findRecording(channelId, recStartTime);
        if (recordingIdx == -1){
            return null;
        }else{
            return getProgramInfo(recordingIdx);
        }
    }

    /**
     * Finds the encoder with the given id.
     *
     * @param recorderId ID of the encoder.
     *
     * @return The row index.
     *
     * @see IRecorderInfo#getRecorderID()
     */
    public int findEncoder(Integer recorderId){
        // Recorder id 0 is treated like null and never matches a row, nor does any id before the
        // first load.
        if (recorderId == null || recorderId == 0 || encoderStatus == null){
            return -1;
        }
        for (int i = 0; i < encoderStatus.size(); i++) {
            BackendWrapper.MythTvEncoderStatus status = encoderStatus.get(i);
            IRecorderInfo recorderInfo = status.getRecorderInfo();
            // Compares the primitive recorder id with the unboxed argument; the first encoder with
            // that id wins.
            if (recorderInfo.getRecorderID() == recorderId.intValue()){
                return i;
            }
        }
        return -1;
    }

    /**
     * Finds the recording with the given channel id and date.
     *
     * @param channelId ID of the recording channel.
     * @param recStartTime Start date of the recording.
     *
     * @return The row index.
     *
     * @see IProgramInfo#getChannelID()
     * @see IProgramInfo#getRecordingStartTime()
     */
    public int findRecording(Integer channelId, Date recStartTime){
        if (channelId == null || recStartTime == null || encoderStatus == null){
            return -1;
        }
        for (int i = 0; i < encoderStatus.size(); i++) {
            BackendWrapper.MythTvEncoderStatus status = encoderStatus.get(i);
            IProgramInfo nextRecording = status.getProgramInfo();
            // Idle encoders have no program and are skipped.
            if (nextRecording == null){
                continue;
            }
            Integer nextChannelId = nextRecording.getChannelID();
            // Channel id and start time must both be equal by equals. A start time that differs by
            // one millisecond does not match, and the first matching encoder wins.
            if (nextChannelId == null || !nextChannelId.equals(channelId)){
                continue;
            }
            Date nextRecStartDate = nextRecording.getRecordingStartTime();
            if (nextRecStartDate == null || !nextRecStartDate.equals(recStartTime)){
                continue;
            }
            return i;
        }
        return -1;
    }

    @Override
    public void updateAll(final BackendWrapper backend) throws BackendException {
        // Replaces the list wholesale and tells the table that everything changed.
        encoderStatus = backend.getEncoderStatus();
        fireTableDataChanged();
    }

    private void updateEncoderStatus(Integer idx, BackendWrapper backend) throws BackendException{
        // Null or -1 means no row is known, so the full list is fetched again.
        if (idx == null || idx == -1){
            encoderStatus = backend.getEncoderStatus();
            fireTableDataChanged();
        }else{
            BackendWrapper.MythTvEncoderStatus foundStatus = this.encoderStatus.get(idx);
            // The backend is asked for this one encoder by its recorder info. The result replaces
            // the row at the same index, and the other rows are left as they were.
            BackendWrapper.MythTvEncoderStatus newStatus = backend.getEncoderStatus(foundStatus.getRecorderInfo());
            encoderStatus.set(idx, newStatus);
            fireTableRowsUpdated(idx, idx);
        }
    }

    /**
     * Finds the currently recording recorder with the given
     * <code>channelId</code> and date and updates the current
     * {@link BackendWrapper.MythTvEncoderStatus} for it.
     *
     * @param channelId ID of the recording channel.
     * @param recStartTime Start date of the recording.
     *
     * @throws BackendException
     */
    public void updateEncoderStatus(Integer channelId, Date recStartTime, BackendWrapper backend) throws BackendException{
        int idx = findRecording(channelId, recStartTime);
        // A recording that no encoder is showing needs no refresh, so nothing is fetched.
        if (idx == -1){
            return;
        }
        updateEncoderStatus(Integer.valueOf(idx), backend);
    }

    @Override
    public void recordingDeleted(Integer channelId, Date recStartTime, BackendWrapper backend) throws BackendException {
        // Deleting a recording refreshes the encoder that shows it rather than removing a row,
        // since each row is an encoder.
        updateEncoderStatus(channelId, recStartTime, backend);
    }

    @Override
    public void recordingDeleted(IProgramInfo recording, BackendWrapper backend) throws BackendException {
        if (recording == null){
            return;
        }
        updateEncoderStatus(recording.getChannelID(), recording.getRecordingStartTime(), backend);
    }

    @Override
    public void recordingStopped(IProgramInfo recording, BackendWrapper backend) throws BackendException {
        // Same refresh as for a deletion; the encoder's new status comes from the backend.
        updateEncoderStatus(recording.getChannelID(), recording.getRecordingStartTime(), backend);
    }

    @Override
    public Long recordingSizeUpdated(Integer channelId, Date recStartTime, Long fileSize, BackendWrapper backend) throws BackendException {
        int recordingIdx = findRecording(channelId, recStartTime);
        if (recordingIdx == -1){
            return null;
        }
        IProgramInfo recording = getProgramInfo(recordingIdx);
        if(recording == null){
            return null;
        }
        Long oldSize = recording.getFileSize();
        // Written into the program object held by the encoder status, with no backend call.
        recording.setFileSize(fileSize);
        fireTableRowsUpdated(recordingIdx, recordingIdx);
        return oldSize;
    }

    @Override
    public void recordingUpdated(IProgramInfo recording, BackendWrapper backend) throws BackendException {
        if (recording == null){
            return;
        }
        updateEncoderStatus(recording.getChannelID(), recording.getRecordingStartTime(), backend);
    }

    @Override
    public void recordingAdded(IProgramInfo recording, BackendWrapper backend) throws BackendException {
        if (recording == null){
            return;
        }
        // The program's card id is matched against recorder ids. For example, card id 0, or an id
        // that no row has, makes findEncoder return -1, and the private updateEncoderStatus turns
        // that into a reload of all encoders. Card id 2 held by row 1 refreshes only row 1.
        Integer recorderId = recording.getCardID();
        int encoderIdx = findEncoder(recorderId);
        updateEncoderStatus(Integer.valueOf(encoderIdx), backend);
    }
}
