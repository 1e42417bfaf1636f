/*
 * Accepts only programs the plugin has marked, narrowed to recordings with one of the given
 * statuses when any are given; getSubName returns the constructor's name.
 */
package alvitia;

import devplugin.PluginsProgramFilter;
import devplugin.Program;

import org.jmythapi.protocol.response.IProgramInfo;
import org.jmythapi.protocol.response.IProgramRecordingStatus;

public class ProgramFilter extends PluginsProgramFilter {
	
	private final String name;
	private final IProgramRecordingStatus.Status[] status;
	private AlviTia plugin;
	
	public ProgramFilter(
			AlviTia plugin, String name, IProgramRecordingStatus.Status... status) {
		
		super(plugin);
		this.plugin = plugin;
		this.name = name;
		this.status = status;
	}
	
	public String getSubName() {
		return name;
	}

	@Override
	public boolean accept(Program program) {
		// Reads the plugin's shared marker map; an unmarked program is always rejected.
		ProgramMarker marker = plugin.programMarkers.getMarker(program);
		if (marker == null) {
			return false;
		}
		
		// With no statuses given, every marked program passes.
		if (status == null || status.length == 0) {
			return true;
		}
		
		// The marker's recording info is used without a null check.
		IProgramInfo recording = marker.getRecordingInfo();
		IProgramRecordingStatus recordingStatus = recording.getRecordingStatus();			
		
		// The whole status array is passed to hasStatus; a recording without a status is rejected.
		return recordingStatus != null && recordingStatus.hasStatus(status);		
	}

}
