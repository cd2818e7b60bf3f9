/*
 * Origins a login can come from, each with a fixed numeric id.
 */
package com.welvitro.virtserver.resources.model;

public enum VirtServerLoginSource {
	SERVICE_V(1), CLI(2), WEB(3), OLD_VERSIONS(4);

	private int id;

	VirtServerLoginSource(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
