package com.welvitro.virtserver.resources.model;

/**
 * A HAR log file in the virt log directory: its name and its size in bytes.
 */
public class HarLogFile {
	private final String filename;
	private final long size;

	public HarLogFile(String filename, long size) {
		this.filename = filename;
		this.size = size;
	}

	public String getFilename() {
		return filename;
	}

	public long getSize() {
		return size;
	}
}
