package alvitia;

import devplugin.Channel;
import devplugin.Program;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.jmythapi.protocol.response.IProgramInfo;

/**
 * Keep track of TV programs marked by the MythTV browser plugin
 */
public class ProgramMarkers {
	
	/**
	 * Map to keep track of programs marked by the MythTV browser plugin
	 * Key -> Original TV.browser TV program
	 * Value -> MythTV program information (incl. recording state)
	 */
	private HashMap<Program,ProgramMarker> markers;

	/**
	 * Map to store the relationship between a recording and a program
	 * Map-Key: Unique recording id
	 * Map-Value: Program
	 */
	private HashMap<String, Program> programLookupMap;	
	
	/**
	 * The two maps are kept in step: each marker's unique recording id maps back to the program it
	 * is stored under.
	 */
	public ProgramMarkers() {
		markers = new HashMap<Program, ProgramMarker>();
		programLookupMap = new HashMap<String, Program>();
	}
	
	/**
	 * Gets the TV browser program for the recording 
	 * 
	 * @param recording Recording object
	 * @return TV browser program
	 */
	public Program getTvProgramByRecording(IProgramInfo recording) {
		// A null recording yields null instead of a lookup.
		if (recording == null) {
			return null;
		}
		String uniqueRecordingID = recording.getUniqueRecordingId();
		return getTvProgramByRecording(uniqueRecordingID);
	}
	
	/**
	 * Gets the TV browser program for the recording 
	 * 
	 * @param uniqueRecordingID Unique recording id
	 * @return TV browser program
	 */
	public Program getTvProgramByRecording(String uniqueRecordingID) {
		// Returns null for an unknown id.
		return programLookupMap.get(uniqueRecordingID);
	}	
	
	public boolean isEmpty() {
		return markers.isEmpty();
	}
	
	public int size() {
		return markers.size();
	}
	
	public boolean hasProgram(Program program) {
		return markers.containsKey(program);
	}
	
	/**
	 * Gets a set with all the TV browser programs marked by this plugin
	 */
	public Collection<Program> getPrograms() {
		return getPrograms(null);
	}
	
	/**
	 * Gets a set with all the TV browser programs marked by this plugin
	 */
	public Collection<Program> getPrograms(Channel channel) {
		if (channel != null) {
			HashSet<Program> programs = new HashSet<Program>();
			// Scans every marked program. The cost grows with the number of markers, not the
			// number of channels.
			for (Program program : markers.keySet()) {
				if (program.getChannel().equals(channel)) {
					programs.add(program);
				}
			}
			return programs;
		}
		// Returns a copy, so callers may change it without touching the markers.
		return new HashSet<Program>(markers.keySet());
	}
	
	/**
	 *  Gets a set with all the TV browser programs which are part of the recordings
	 *  
	 * @param recordings Set with recordings
	 * @return List with the corresponding TV browser program
	 */
	public List<Program> getTvProgramsByRecording(
			Iterable<IProgramInfo> recordings) {
		
		List<Program> programs = new ArrayList<Program>();
		
		for (IProgramInfo recording : recordings) {
			Program program = getTvProgramByRecording(recording);
			// Recordings without a marked program are skipped. The result can be shorter than the
			// input and keeps its order.
			if (program == null) {
				continue;
			}
			programs.add(program);
		}
		
		return programs;
	}

	/**
	 * Removes the program marker for the TV program.
	 * 
	 * @param program TV.browser program
	 * @return Program marker
	 */
	public ProgramMarker removeProgram(Program program) {
		ProgramMarker marker = markers.remove(program);
		if (marker != null) {
			IProgramInfo recording = marker.getRecordingInfo();
			// Removes the reverse entry too, so the lookup map never points at an unmarked
			// program.
			programLookupMap.remove(recording.getUniqueRecordingId());
		}
		return marker;
	}

	public ProgramMarker getMarker(Program program) {
		return markers.get(program);
	}

	public void addMarker(Program program, ProgramMarker marker) {
		// The marker's recording info must not be null. When two programs share a recording id,
		// the lookup keeps the one added last. A replaced marker's id no longer leads to the program.
		ProgramMarker oldMarker = markers.put(program, marker);
		if (oldMarker != null) {
			programLookupMap.remove(oldMarker.getRecordingInfo().getUniqueRecordingId(), program);
		}
		IProgramInfo recording = marker.getRecordingInfo();
		programLookupMap.put(recording.getUniqueRecordingId(), program);		
	}
	
}
