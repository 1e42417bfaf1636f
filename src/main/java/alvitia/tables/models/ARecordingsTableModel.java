/*
 * Holds a list of recordings as table rows together with a map from each recording's unique id to
 * its row index, so events about one recording can find its row without a scan. Subclasses load
 * the data through setRecordings and supply the columns. The event methods then remove, replace,
 * append or resize single rows and fire the matching row event. Every read and write of the list
 * and map goes through the updateSync lock, and after each change the map's indexes must still
 * equal the list positions.
 */
package alvitia.tables.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import alvitia.backend.BackendException;
import alvitia.backend.BackendWrapper;

import org.jmythapi.protocol.response.IProgramInfo;
import org.jmythapi.protocol.response.IProgramInfoList;
import org.jmythapi.utils.EncodingUtils;

public abstract class ARecordingsTableModel extends AbstractTableModel implements IProgramAwareTableModel {
    private static final long serialVersionUID = 1L;

    /**
     * The object to synchronize on when updating reading and updating the
     * {@link #getRecordings()}.
     */
    protected Object updateSync = new Object();

    /**
     * The tables data retrieved from the backend.
     */
    protected List<IProgramInfo> recordings;

    /**
     * Map containing the unique id as key and the index in {@link #recordings}
     * as value.
     * 
     * @see #findRecording(Integer, Date)
     * @see EncodingUtils#generateId(Integer, Date)
     * @see IProgramInfo#getChannelID()
     * @see IProgramInfo#getRecordingStartTime()
     */
    protected Map<String, Integer> recordingsLookupMap;

    /**
     * Replace the existing table data with <code>recordings</code> and create a new map
     * for quick lookups of entries inside <code>recordings</code>.
     * 
     * @param recordings The new table data.
     * 
     * @see IProgramInfoList#getIndexMap(IProgramInfoList.MapKey)
     */
    protected void setRecordings(IProgramInfoList recordings) {
        // List and map are swapped together under the lock, so a reader never pairs the new list
        // with the old map. No table event is fired here; the caller must fire one, as the
        // subclass updateAll does.
        synchronized (updateSync) {
            this.recordings = recordings.asList();
            this.recordingsLookupMap = recordings.getIndexMap(IProgramInfoList.MapKey.UNIQUE_RECORDING_ID);
        }
    }

    /**
     * @return All current recordings (a copy, changes do not affect the table).
     */
    public List<IProgramInfo> getRecordings() {
        // Adding to or removing from the returned copy leaves the rows alone, but its elements are
        // the same IProgramInfo objects the rows show. Null means no data has been loaded yet.
        synchronized (updateSync) {
            if (recordings == null){
                return null;
            }
            return new ArrayList<IProgramInfo>(recordings);
        }
    }

    @Override
    public int getRowCount() {
        synchronized (updateSync) {
            return recordings == null ? 0 : recordings.size();
        }
    }

    @Override
    public int getProgramCount() {
        return getRowCount();
    }

    @Override
    public IProgramInfo getProgramInfo(int rowIndex) {
        synchronized (updateSync) {
            // Only an unloaded or empty list yields null; any other index goes straight to
            // List.get.
            if (recordings == null || recordings.isEmpty()){
                return null;
            }
            return recordings.get(rowIndex);
        }
    }

    @Override
    public IProgramInfo getProgramInfo(Integer channelId, Date recStartTime) {
        synchronized (updateSync) {
            // Called under the lock because findRecording takes no lock of its own.
            int recordingIdx = findRecording(channelId, recStartTime);
            if (recordingIdx == -1){
                return null;
            }else{
                return getProgramInfo(recordingIdx);
            }
        }
    }

    /**
     * Takes no lock; every caller in this model and its subclass already holds updateSync. Returns
     * -1 for a null argument, an unloaded or empty map, or an unknown key. The key is built with
     * EncodingUtils.generateId from channel id and start time, so it must produce the same strings
     * as the keys in recordingsLookupMap.
     */
    protected int findRecording(Integer channelId, Date recStartTime){
        if (channelId == null || recStartTime == null){
            return -1;
        }
        if (recordingsLookupMap == null || recordingsLookupMap.isEmpty()){
            return -1;
        }
        String lookupKey = EncodingUtils.generateId(channelId, recStartTime);
        if (!recordingsLookupMap.containsKey(lookupKey)){
            return -1;
        }
        return recordingsLookupMap.get(lookupKey);
    }

    @Override
    public void recordingDeleted(IProgramInfo recording, BackendWrapper backend) throws BackendException {
        if (recording == null){
            return;
        }
        recordingDeleted(recording.getChannelID(), recording.getRecordingStartTime(), backend);
    }

    @Override
    public void recordingDeleted(Integer channelId, Date recStartTime, BackendWrapper backend) throws BackendException {
        synchronized (updateSync) {
            int recordingIdx = findRecording(channelId, recStartTime);
            if (recordingIdx == -1){
                return;
            }
            
            // Example: rows A, B, C, D sit at 0 to 3. Deleting B at 1 leaves A, C, D, and the loop
            // below moves C from 2 to 1 and D from 3 to 2, while A keeps 0 because its index is
            // below the deleted one.
            recordings.remove(recordingIdx);
            // The deleted key is removed before the shift so that its old index is not decremented
            // along with the others.
            recordingsLookupMap.remove(EncodingUtils.generateId(channelId, recStartTime));

            //Shift all subsequent entries in the lookup map
            for (Map.Entry<String, Integer> lookupMapEntry : recordingsLookupMap.entrySet()) {
                Integer entryIdx = lookupMapEntry.getValue();
                if (entryIdx < recordingIdx){
                    continue;
                }
                //This entry index needs to be reduced by 1
                lookupMapEntry.setValue(Integer.valueOf(entryIdx-1));
            }

            // Fired after list and map agree again, so listeners that read rows see the new
            // layout.
            fireTableRowsDeleted(recordingIdx, recordingIdx);
        }
    }

    @Override
    public Long recordingSizeUpdated(Integer channelId, Date recStartTime, Long fileSize, BackendWrapper backend) throws BackendException {
        synchronized (updateSync) {
            int recordingIdx = findRecording(channelId, recStartTime);
            if (recordingIdx == -1){
                return null;
            }
            IProgramInfo recording = getProgramInfo(recordingIdx);
            // The IProgramInfo in the list is changed in place. The return is the size before the
            // change, or null when no row matches.
            Long oldSize = recording.getFileSize();
            recording.setFileSize(fileSize);
            fireTableRowsUpdated(recordingIdx, recordingIdx);
            return oldSize;
        }
    }

    @Override
    public void recordingUpdated(IProgramInfo recording, BackendWrapper backend) throws BackendException {
        if (recording == null){
            return;
        }
        synchronized (updateSync) {
            int recordingIdx = findRecording(recording.getChannelID(), recording.getRecordingStartTime());
            if (recordingIdx == -1){
                return;
            }
            // The new object takes the same index; the map needs no change because the row is
            // found by the same channel id and start time.
            recordings.set(recordingIdx, recording);
            fireTableRowsUpdated(recordingIdx, recordingIdx);
        }
    }

    @Override
    public void recordingAdded(IProgramInfo recording, BackendWrapper backend) throws BackendException {
        if (recording == null){
            return;
        }
        synchronized (updateSync) {
            int recordingIdx = findRecording(recording.getChannelID(), recording.getRecordingStartTime());
            // A recording that is already present is replaced in place instead of being added a
            // second time.
            if (recordingIdx != -1){
                recordings.set(recordingIdx, recording);
                fireTableRowsUpdated(recordingIdx, recordingIdx);
            }else{
                // The new row goes at the end, so its index is the old size: with four rows it
                // becomes row 4. Before the first load it is the only row.
                if (recordings == null){
                    recordings = new ArrayList<IProgramInfo>();
                    recordingsLookupMap = new HashMap<String, Integer>();
                }
                recordingIdx = recordings.size();
                recordings.add(recording);
                recordingsLookupMap.put(EncodingUtils.generateId(recording.getChannelID(), recording.getRecordingStartTime()), recordingIdx);
                fireTableRowsInserted(recordingIdx, recordingIdx);
            }
        }
    }
}
