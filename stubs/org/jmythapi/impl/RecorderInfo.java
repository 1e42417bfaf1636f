// Replacement for jMythAPI: a recorder (encoder) of the backend.
package org.jmythapi.impl;

import java.io.Serializable;

import org.jmythapi.IRecorderInfo;

public class RecorderInfo implements IRecorderInfo, Serializable {
	private static final long serialVersionUID = 1L;

	private final int id;
	private final String host;
	private final int port;

	public RecorderInfo(int id, String host, int port) {
		this.id = id;
		this.host = host;
		this.port = port;
	}

	public int getRecorderID() {
		return id;
	}

	public String getHostName() {
		return host;
	}

	public int getHostPort() {
		return port;
	}

	@Override
	public String toString() {
		return "Encoder " + id;
	}
}
