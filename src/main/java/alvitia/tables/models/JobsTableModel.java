/*
 * Swing table model over the backend's job queue, with a second list of finished recordings used
 * to resolve the recording column of each job. updateAll replaces both lists and refreshes the
 * whole table, while addJob, removeJob and updateJob change single rows and fire the matching row
 * events. The list-reading and list-changing methods are synchronized on the model. Until
 * updateAll has run, jobs is null, so the table shows no rows, and addJob, removeJob and updateJob
 * need updateAll to have run first since they use jobs without a null check.
 */
package alvitia.tables.models;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import alvitia.ActionUtil;
import alvitia.AlviTia;
import alvitia.backend.BackendException;
import alvitia.backend.BackendWrapper;

import org.jmythapi.database.IJobQueue;
import org.jmythapi.protocol.response.IProgramInfo;

import util.ui.Localizer;

/**
 * One row per job of the backend's job queue, with the finished recording each job works on.
 */
public class JobsTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;

    /**
     * The column index is the constant's ordinal, so the enum order is the order of the columns.
     */
    public enum Columns{
        TYPE,
        STATUS,
        RECORDING
    }

    private static final Localizer localizer = Localizer.getLocalizerFor(AlviTia.class);

    private List<IJobQueue> jobs;

    /**
     * The finished recordings, to find the recording of a job.
     */
    private List<IProgramInfo> recordings;

    @Override
    public int getColumnCount() {
        return Columns.values().length;
    }

    @Override
    public synchronized int getRowCount() {
        return jobs == null ? 0 : jobs.size();
    }

    @Override
    public String getColumnName(int column) {
        switch(Columns.values()[column]){
            case TYPE: return localizer.msg("table.jobs.colname.type.title", "Job");
            case STATUS: return localizer.msg("table.jobs.colname.status.title", "Status");
            case RECORDING: return localizer.msg("table.jobs.colname.program.title", "Programm");
            default: return null;
        }
    }

    @Override
    public Class<?> getColumnClass(int column) {
        switch(Columns.values()[column]){
            case RECORDING: return IProgramInfo.class;
            default: return String.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        IJobQueue job = getJob(rowIndex);
        if (job == null){
            return null;
        }
        switch(Columns.values()[columnIndex]){
            case TYPE:
                Enum<?> type = job.getType().getEnum();
                // The message key is built from the enum constant, "IJobType." + constant + "." +
                // ActionUtil.L10N_TITLE, with the constant's name as fallback text; STATUS does
                // the same with "IJobStatus.".
                return localizer.msg("IJobType." + type + "." + ActionUtil.L10N_TITLE, type.name());
            case STATUS:
                Enum<?> status = job.getStatus().getEnum();
                return localizer.msg("IJobStatus." + status + "." + ActionUtil.L10N_TITLE, status.name());
            // Returns the IProgramInfo itself, matching getColumnClass, or null when no finished
            // recording belongs to the job.
            case RECORDING: return getProgramInfo(job);
            default: return null;
        }
    }

    public synchronized IJobQueue getJob(int row) {
        // Only a null or empty list yields null; on a non-empty list a row outside 0 to size-1
        // throws IndexOutOfBoundsException.
        if (jobs == null || jobs.isEmpty()){
            return null;
        }
        return jobs.get(row);
    }

    /**
     * @return the finished recording with the job's channel id and recording start time, or null.
     */
    public synchronized IProgramInfo getProgramInfo(IJobQueue job) {
        if (recordings == null){
            return null;
        }
        for (IProgramInfo recording : recordings) {
            // The first recording with both the same channel id and the same recording start time
            // is taken.
            if (job.getChannelID().equals(recording.getChannelID())
                    && job.getRecordingStartTime().equals(recording.getRecordingStartTime())){
                return recording;
            }
        }
        return null;
    }

    public synchronized void addJob(IJobQueue job) {
        // The size before adding is the index of the new last row, which the insert event reports.
        int row = jobs.size();
        jobs.add(job);
        fireTableRowsInserted(row, row);
    }

    public synchronized void removeJob(IJobQueue job) {
        int row = findJob(job);
        // A job that is not in the table is ignored without firing any event.
        if (row == -1){
            return;
        }
        jobs.remove(row);
        fireTableRowsDeleted(row, row);
    }

    /**
     * Reads the job again from the backend and replaces its row; a job the backend no longer has
     * is removed.
     */
    public synchronized void updateJob(BackendWrapper backend, IJobQueue job) throws BackendException {
        int row = findJob(job);
        if (row == -1){
            return;
        }
        // The job is re-read by its id so the row shows the backend's current state rather than
        // the stale object.
        IJobQueue newJob = backend.getJob(job.getId());
        if (newJob == null){
            jobs.remove(row);
            fireTableRowsDeleted(row, row);
        }else{
            jobs.set(row, newJob);
            fireTableRowsUpdated(row, row);
        }
    }

    public synchronized void updateAll(BackendWrapper backend) throws BackendException {
        jobs = backend.getJobs();
        recordings = backend.getFinishedRecordings().asList();
        // Both lists are replaced, so a whole-table event rather than row events is fired.
        fireTableDataChanged();
    }

    /**
     * Not synchronized itself, but only called from synchronized methods, which already hold the
     * lock; it matches the same object or the same non-null id, so a job re-read from the backend
     * still finds its row.
     */
    private int findJob(IJobQueue job) {
        for (int i = 0; i < jobs.size(); i++) {
            IJobQueue nextJob = jobs.get(i);
            if (nextJob == job || (job.getId() != null && job.getId().equals(nextJob.getId()))){
                return i;
            }
        }
        return -1;
    }
}
