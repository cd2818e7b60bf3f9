/*
 * Immutable response carrying the latest version and, when known, its release notes and download
 * link; the one-argument constructor leaves notes and link null.
 */
package com.welvitro.virtserver.resources.model;

public class ReleaseNotesResponse {
	private String lastVersion;
	private String releaseNotes;
	private String linkToDownload;

	public ReleaseNotesResponse(String lastVersion) {
		this.lastVersion = lastVersion;
	}

	public ReleaseNotesResponse(String lastVersion, String releaseNotes, String linkToDownload) {
		this.lastVersion = lastVersion;
		this.releaseNotes = releaseNotes;
		this.linkToDownload = linkToDownload;
	}

	public String getLastVersion() {
		return lastVersion;
	}

	public String getReleaseNotes() {
		return releaseNotes;
	}

	public String getLinkToDownload() {
		return linkToDownload;
	}
}
