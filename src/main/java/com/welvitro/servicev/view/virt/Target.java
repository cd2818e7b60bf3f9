package com.welvitro.servicev.view.virt;

/**
 * Where the virts a view lists run: in this desktop or on a VirtServer.
 */
public enum Target {
	LOCAL,
	REMOTE
}
