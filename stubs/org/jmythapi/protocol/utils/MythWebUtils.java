// Replacement for jMythAPI: builds the MythWeb URLs of programs, recordings and channels.
package org.jmythapi.protocol.utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import org.jmythapi.protocol.ProtocolVersion;
import org.jmythapi.protocol.response.IProgramInfo;

public class MythWebUtils {
	public static URL getProgramDetailUrl(URL baseUrl, IProgramInfo program) throws MalformedURLException {
		return url(baseUrl, "/tv/detail/" + program.getChannelID() + "/" + seconds(program.getStartDateTime()));
	}

	public static URL getProgramStreamUrl(URL baseUrl, IProgramInfo recording) throws MalformedURLException {
		return url(baseUrl, "/pl/stream/" + recording.getChannelID() + "/" + seconds(recording.getRecordingStartTime()));
	}

	public static URL getProgramListUrl(ProtocolVersion protoVersion, URL baseUrl, Integer channelId, Date time)
			throws MalformedURLException {
		return url(baseUrl, "/tv/channel/" + channelId + "/" + seconds(time));
	}

	private static URL url(URL baseUrl, String path) throws MalformedURLException {
		String base = baseUrl.toExternalForm();
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return new URL(base + path);
	}

	private static long seconds(Date date) {
		return date.getTime() / 1000;
	}
}
