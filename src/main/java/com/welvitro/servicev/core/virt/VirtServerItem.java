package com.welvitro.servicev.core.virt;

/**
 * A VirtServer the desktop works with: the name the user gave it and the URL it is reached at.
 */
public class VirtServerItem {
	private final String name;
	private final String url;

	public VirtServerItem(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
