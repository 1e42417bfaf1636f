// Replacement for jMythAPI: a MythTV channel.
package org.jmythapi.impl;

import java.io.Serializable;

import org.jmythapi.IBasicChannelInfo;

public class ChannelInfo implements IBasicChannelInfo, Serializable {
	private static final long serialVersionUID = 1L;

	private final Integer id;
	private final String number;
	private final String sign;
	private final String name;

	public ChannelInfo(Integer id, String number, String sign, String name) {
		this.id = id;
		this.number = number;
		this.sign = sign;
		this.name = name;
	}

	public Integer getChannelID() {
		return id;
	}

	public String getChannelNumber() {
		return number;
	}

	public String getChannelSign() {
		return sign;
	}

	public String getChannelName() {
		return name;
	}

	@Override
	public String toString() {
		return sign;
	}
}
