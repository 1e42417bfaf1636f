/*
 * Stand-in for TV-Browser: receives the progress of a long task.
 */
package devplugin;

public interface ProgressMonitor {
	void setMessage(String msg);

	void setMaximum(int max);

	void setValue(int value);
}
