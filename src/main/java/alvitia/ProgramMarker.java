package alvitia;

import devplugin.Program;

import org.jmythapi.protocol.response.IProgramInfo;
import org.jmythapi.protocol.response.IProgramRecordingStatus;
import org.jmythapi.protocol.response.IProgramRecordingStatus.Status;

/**
 * Class for a program marker
 */
public class ProgramMarker {
	
	/**
	 * Must be set before any getter below is called; each one dereferences it.
	 */
	private IProgramInfo recordingInfo;
	/**
	 * Stays 0 until setMarkPriority is called.
	 */
	private int markPriority;

	/**
	 * Gets the recording object from MythTV
	 */
	public IProgramInfo getRecordingInfo() {
		return recordingInfo;
	}
	
	/**
	 * Sets the recording object from MythTV
	 * 
	 * @param mythProgramInfo recording object from MythTV
	 */
	public void setRecordingInfo(IProgramInfo mythProgramInfo) {
		this.recordingInfo = mythProgramInfo;
	}
	
	/**
	 * Gets the priority for the selection of the mark to show
	 */
	public int getMarkPriority() {
		IProgramRecordingStatus recStatus = recordingInfo.getRecordingStatus();
		
		// A conflicting recording always reports the highest priority, whatever priority was set.
		if (recStatus != null && recStatus.hasStatus(Status.CONFLICT)) {
			return Program.MAX_MARK_PRIORITY;
		}
		
		return markPriority;
	}
	
	/**
	 * Sets the priority for the selection of the mark to show
	 */
	public void setMarkPriority(int markPriority) {
		this.markPriority = markPriority;
	}	
	
	public String getProgramMarkIcon() {
		IProgramRecordingStatus recStatus = recordingInfo.getRecordingStatus();
		
		if (recStatus == null) {
			return null;
		}
		
		// Display green clock for recordings which will be recorded
		if (recStatus.hasStatus(Status.WILL_RECORD)) {
			return "time_green";
		} else if (recStatus.hasStatus(Status.RECORDING)) {
			return "record_red";
		} else if ( recStatus.hasStatus(Status.CONFLICT)) {
			return "time_red";
		}
		
		return null;
	}
	
	public String getProgramTableIcon() {
		IProgramRecordingStatus recStatus = recordingInfo.getRecordingStatus();
		
		if (recStatus == null) {
			return null;
		}
		
		// Display icon for running or conflicting recordings
		if (recStatus.hasStatus(Status.RECORDING)) {
			return "record_red";
		} else if ( recStatus.hasStatus(Status.CONFLICT)) {
			return "cross";
		}
		
		return null;
	}	
	
}
