// Replacement for jMythAPI: the basic data of a MythTV channel.
package org.jmythapi;

public interface IBasicChannelInfo {
	Integer getChannelID();

	String getChannelNumber();

	String getChannelSign();
}
