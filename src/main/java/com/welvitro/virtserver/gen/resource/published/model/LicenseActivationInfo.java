/*
 * Serializable model pairing a license file with activation details, with null properties left out
 * of JSON output. Each property has a companion flag that both the fluent method and the setter
 * raise, so callers can tell a property that was never assigned from one that was explicitly
 * assigned null. equals, hashCode and toString use only the values, never the flags.
 */
package com.welvitro.virtserver.gen.resource.published.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.io.File;
import java.util.Objects;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class LicenseActivationInfo {
	@JsonProperty("file")
	private File file = null;
	/**
	 * Set to true by file() or setFile(), even when the argument is null, and never reset to
	 * false.
	 */
	@JsonIgnore
	private boolean isFileSet = false;

	@JsonProperty("activationInfo")
	private LicenseActivationInfoActivationInfo activationInfo = null;
	@JsonIgnore
	private boolean isActivationInfoSet = false;

	/**
	 * Fluent variant of setFile that returns this, so calls can be chained, as in new
	 * LicenseActivationInfo().file(f).activationInfo(a).
	 */
	public LicenseActivationInfo file(File file) {
		isFileSet = true;
		this.file = file;
		return this;
	}

	/**
	 * Get file
	 * 
	 * @return file
	 **/
	@JsonProperty("file")
	@Schema(description = "")
	@Valid
	public File getFile() {
		return file;
	}

	@JsonIgnore
	public boolean isFileSet() {
		return isFileSet;
	}

	public void setFile(File file) {
		isFileSet = true;
		this.file = file;
	}

	public LicenseActivationInfo activationInfo(LicenseActivationInfoActivationInfo activationInfo) {
		isActivationInfoSet = true;
		this.activationInfo = activationInfo;
		return this;
	}

	/**
	 * Get activationInfo
	 * 
	 * @return activationInfo
	 **/
	@JsonProperty("activationInfo")
	@Schema(description = "")
	@Valid
	public LicenseActivationInfoActivationInfo getActivationInfo() {
		return activationInfo;
	}

	@JsonIgnore
	public boolean isActivationInfoSet() {
		return isActivationInfoSet;
	}

	public void setActivationInfo(LicenseActivationInfoActivationInfo activationInfo) {
		isActivationInfoSet = true;
		this.activationInfo = activationInfo;
	}

	@Override
	public boolean equals(java.lang.Object o) {
		if (this == o) {
			return true;
		}
		// Comparing exact classes means an instance of a subclass never equals an instance of this
		// class.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		LicenseActivationInfo licenseActivationInfo = (LicenseActivationInfo) o;
		// The set flags are not compared, so an object whose file was explicitly set to null
		// equals one whose file was never set.
		return Objects.equals(this.file, licenseActivationInfo.file)
				&& Objects.equals(this.activationInfo, licenseActivationInfo.activationInfo);
	}

	@Override
	public int hashCode() {
		return Objects.hash(file, activationInfo);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("class LicenseActivationInfo {\n");

		sb.append("    file: ").append(toIndentedString(file)).append("\n");
		sb.append("    activationInfo: ").append(toIndentedString(activationInfo)).append("\n");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Convert the given object to string with each line indented by 4 spaces
	 * (except the first line).
	 */
	private String toIndentedString(java.lang.Object o) {
		if (o == null) {
			return "null";
		}
		// Indents nested output by putting four spaces after each line break, so "a\nb" becomes
		// "a\n    b".
		return o.toString().replace("\n", "\n    ");
	}

}
