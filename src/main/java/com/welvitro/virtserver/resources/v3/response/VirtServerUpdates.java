/*
 * Mutable bean describing an update offer: a base URL, the latest version string, and a map of
 * Artifact entries under string keys.
 */
package com.welvitro.virtserver.resources.v3.response;

import java.util.Map;

public class VirtServerUpdates {
	private String baseUrl;
	private Map<String, Artifact> artifacts;
	private String latestVersion;

	public VirtServerUpdates() {
	}

	public VirtServerUpdates(String baseUrl, Map<String, Artifact> artifacts, String latestVersion) {
		this.baseUrl = baseUrl;
		this.artifacts = artifacts;
		this.latestVersion = latestVersion;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * Returns the stored map itself, so changes made through the result change this object's
	 * artifacts too.
	 */
	public Map<String, Artifact> getArtifacts() {
		return artifacts;
	}

	public String getLatestVersion() {
		return latestVersion;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setArtifacts(Map<String, Artifact> artifacts) {
		this.artifacts = artifacts;
	}

	public void setLatestVersion(String latestVersion) {
		this.latestVersion = latestVersion;
	}

}
