// Replacement for jMythAPI: a recorder (encoder) of the backend.
package org.jmythapi;

public interface IRecorderInfo {
	int getRecorderID();

	String getHostName();

	int getHostPort();
}
