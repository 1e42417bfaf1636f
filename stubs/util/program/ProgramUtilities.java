/*
 * Stand-in for TV-Browser: program helpers.
 */
package util.program;

import java.util.Comparator;

import devplugin.Program;

public class ProgramUtilities {
	/** Orders by date, then start time. */
	public static Comparator<Program> getProgramComparator() {
		return Comparator.comparing(Program::getDate).thenComparingInt(Program::getStartTime);
	}
}
