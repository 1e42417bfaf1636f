package alvitia.tables.models;

import java.util.Date;

import alvitia.IProgramEventListener;
import alvitia.backend.BackendException;
import alvitia.backend.BackendWrapper;

import org.jmythapi.protocol.response.IProgramInfo;

/**
 * A table model whose rows show recordings, kept current by the backend's events.
 */
public interface IProgramAwareTableModel extends IProgramEventListener {

    int getProgramCount();

    /**
     * rowIndex is the model row, not the view row.
     */
    IProgramInfo getProgramInfo(int rowIndex);

    /**
     * Looks a recording up by channel id and recording start time, the pair the backend commands
     * use to identify it.
     */
    IProgramInfo getProgramInfo(Integer channelId, Date recStartTime);

    /**
     * Reloads every row from the backend. Throws when a backend call fails.
     */
    void updateAll(BackendWrapper backend) throws BackendException;

    /**
     * The recording is identified by channel id plus recording start time.
     */
    void recordingDeleted(Integer channelId, Date recStartTime, BackendWrapper backend) throws BackendException;

    /**
     * @return the previous file size, or null when the recording is not in the table.
     */
    Long recordingSizeUpdated(Integer channelId, Date recStartTime, Long fileSize, BackendWrapper backend) throws BackendException;

    void recordingUpdated(IProgramInfo recording, BackendWrapper backend) throws BackendException;

    void recordingAdded(IProgramInfo recording, BackendWrapper backend) throws BackendException;
}
