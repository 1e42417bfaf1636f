/*
 * Sample data shared by the TV-Browser stand-in and the MythTV backend stand-in: reads listing.txt
 * from the class path. Not part of the plug-in.
 */
package sample;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SampleListing {

	public static class SampleChannel {
		public final String id;
		public final String name;
		public final int mythChannelId;
		public final String mythNumber;
		public final String mythSign;

		SampleChannel(String[] f) {
			id = f[1];
			name = f[2];
			mythChannelId = Integer.parseInt(f[3]);
			mythNumber = f[4];
			mythSign = f[5];
		}
	}

	public static class SampleProgram {
		public final SampleChannel channel;
		public final Date start;
		public final int length;
		public final String title;
		public final String subtitle;

		SampleProgram(SampleChannel channel, Date start, int length, String title, String subtitle) {
			this.channel = channel;
			this.start = start;
			this.length = length;
			this.title = title;
			this.subtitle = subtitle;
		}

		public Date getEnd() {
			return new Date(start.getTime() + length * 60000L);
		}
	}

	public final List<SampleChannel> channels = new ArrayList<SampleChannel>();
	public final List<SampleProgram> programs = new ArrayList<SampleProgram>();

	public SampleListing() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				SampleListing.class.getResourceAsStream("listing.txt"), StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split("\\|", -1);
				if (line.startsWith("C|")) {
					channels.add(new SampleChannel(f));
				} else if (line.startsWith("P|")) {
					String[] hm = f[3].split(":");
					Date start = day(Integer.parseInt(f[2]), Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]));
					programs.add(new SampleProgram(channel(f[1]), start, Integer.parseInt(f[4]), f[5], f[6]));
				} else if (line.startsWith("R|")) {
					int length = Integer.parseInt(f[2]);
					for (int minute = 0; minute < 4 * 24 * 60; minute += length) {
						programs.add(new SampleProgram(channel(f[1]), day(-1, minute), length, f[3], ""));
					}
				}
			}
		} finally {
			in.close();
		}
	}

	public SampleChannel channel(String id) {
		for (SampleChannel channel : channels) {
			if (channel.id.equals(id)) {
				return channel;
			}
		}
		throw new IllegalArgumentException("Unknown channel " + id);
	}

	/** Today (local time) plus the given days and minutes. */
	public static Date day(int dayOffset, int minuteOfDay) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.DAY_OF_MONTH, dayOffset);
		cal.add(Calendar.MINUTE, minuteOfDay);
		return cal.getTime();
	}
}
