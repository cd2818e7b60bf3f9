/*
 * Shared string constants: where the update descriptor is fetched from, and three operating-system
 * names.
 */
package com.welvitro.virtserver.resources.v3.properties;

public interface VirtServerProperties {

	String VIRT_SERVER_VERSION_UPDATE_LINK = "https://downloads.example/version-update/virtserver-updates.json";
	String WIN_OS_VERSION = "winX64";
	String MAC_OS_VERSION = "macOS";
	String LINUX_OS_VERSION = "linux";

}
