/*
 * Carries activation settings as a JSON model: an access key, a server, a client id and a client
 * secret. It follows the same pattern as AuthDetails: every String field has an ignored companion
 * flag recording whether it was assigned, and both the setters and the chainable builders raise
 * it. Null values are omitted from JSON, and equals, hashCode and toString use only the four
 * values.
 */
package com.welvitro.virtserver.gen.resource.published.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

/**
 * NON_NULL drops null properties when writing JSON, so a field set explicitly to null cannot be
 * told on the wire from one never set; only the flags keep that difference.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)

public class SlmActivationInfo   {
    @JsonProperty("accessKey")
    private String accessKey = null;
    /**
     * Starts false and becomes true on any assignment through setAccessKey or accessKey, including
     * null; no method clears it.
     */
    @JsonIgnore
    private boolean isAccessKeySet = false;

    @JsonProperty("server")
    private String server = null;
    @JsonIgnore
    private boolean isServerSet = false;

    @JsonProperty("clientId")
    private String clientId = null;
    @JsonIgnore
    private boolean isClientIdSet = false;

    @JsonProperty("clientSecret")
    private String clientSecret = null;
    @JsonIgnore
    private boolean isClientSecretSet = false;

  /**
   * Get accessKey
   * @return accessKey
  **/
  
    @Schema(description = "")
  @JsonProperty("accessKey")
  public String getAccessKey() {
    return accessKey;
  }
  /**
   * Reports assignment, not content: it is true after setAccessKey(null), even though getAccessKey
   * then returns null.
   */
  @JsonIgnore
  public boolean isAccessKeySet() { return isAccessKeySet; }

  public void setAccessKey(String accessKey) {
    isAccessKeySet = true;
    this.accessKey = accessKey;
  }

  /**
   * Builder-style assignment that returns this so calls chain; e.g. new
   * SlmActivationInfo().server(s).clientId(c) leaves accessKey and clientSecret unset.
   */
  public SlmActivationInfo accessKey(String accessKey) {
    this.accessKey = accessKey;
    isAccessKeySet = true;
    return this;
  }

  /**
   * Get server
   * @return server
  **/
  
    @Schema(description = "")
  @JsonProperty("server")
  public String getServer() {
    return server;
  }
  @JsonIgnore
  public boolean isServerSet() { return isServerSet; }

  public void setServer(String server) {
    isServerSet = true;
    this.server = server;
  }

  public SlmActivationInfo server(String server) {
    this.server = server;
    isServerSet = true;
    return this;
  }

  /**
   * Get clientId
   * @return clientId
  **/
  
    @Schema(description = "")
  @JsonProperty("clientId")
  public String getClientId() {
    return clientId;
  }
  @JsonIgnore
  public boolean isClientIdSet() { return isClientIdSet; }

  public void setClientId(String clientId) {
    isClientIdSet = true;
    this.clientId = clientId;
  }

  public SlmActivationInfo clientId(String clientId) {
    this.clientId = clientId;
    isClientIdSet = true;
    return this;
  }

  /**
   * Get clientSecret
   * @return clientSecret
  **/
  
    @Schema(description = "")
  @JsonProperty("clientSecret")
  public String getClientSecret() {
    return clientSecret;
  }
  @JsonIgnore
  public boolean isClientSecretSet() { return isClientSecretSet; }

  public void setClientSecret(String clientSecret) {
    isClientSecretSet = true;
    this.clientSecret = clientSecret;
  }

  public SlmActivationInfo clientSecret(String clientSecret) {
    this.clientSecret = clientSecret;
    isClientSecretSet = true;
    return this;
  }


  /**
   * Equality covers the four values only, so two instances that differ only in which flags are set
   * compare equal.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SlmActivationInfo slmActivationInfo = (SlmActivationInfo) o;
    return Objects.equals(this.accessKey, slmActivationInfo.accessKey) &&
        Objects.equals(this.server, slmActivationInfo.server) &&
        Objects.equals(this.clientId, slmActivationInfo.clientId) &&
        Objects.equals(this.clientSecret, slmActivationInfo.clientSecret);
  }

  /**
   * Uses the same fields as equals, so equal instances hash alike.
   */
  @Override
  public int hashCode() {
    return Objects.hash(accessKey, server, clientId, clientSecret);
  }


  /**
   * Prints all four values one per line, including clientSecret, with nulls shown as the word
   * null.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SlmActivationInfo {\n");
    
    sb.append("    accessKey: ").append(toIndentedString(accessKey)).append("\n");
    sb.append("    server: ").append(toIndentedString(server)).append("\n");
    sb.append("    clientId: ").append(toIndentedString(clientId)).append("\n");
    sb.append("    clientSecret: ").append(toIndentedString(clientSecret)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null yields the literal text null; otherwise each newline gets four spaces after it, so
    // "x\ny" becomes "x\n    y".
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
