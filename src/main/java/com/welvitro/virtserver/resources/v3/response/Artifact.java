/*
 * Mutable bean pairing a file name with its release-notes text; it can be built empty and filled
 * through setters, or built in one call.
 */
package com.welvitro.virtserver.resources.v3.response;

public class Artifact {

	private String fileName;
	private String whatsNew;

	public Artifact() {
	}

	public Artifact(String fileName, String whatsNew) {
		this.fileName = fileName;
		this.whatsNew = whatsNew;
	}

	public String getFileName() {
		return fileName;
	}

	public String getWhatsNew() {
		return whatsNew;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setWhatsNew(String whatsNew) {
		this.whatsNew = whatsNew;
	}

}
