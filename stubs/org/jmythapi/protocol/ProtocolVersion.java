// Replacement for jMythAPI: the MythTV protocol versions.
package org.jmythapi.protocol;

/**
 * This stub defines only three protocol versions, while jMythAPI defines many more.
 */
public enum ProtocolVersion {
	PROTO_VERSION_56, PROTO_VERSION_63, PROTO_VERSION_72
}
