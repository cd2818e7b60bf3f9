/*
 * Models the licence activation body (server, accessKey, clientId and clientSecret) and records,
 * for each field, whether any setter has been called. This lets code tell a field set to null from
 * one that was never set. Each field has a getter, a plain setter and a chaining method; both
 * kinds of setter raise the field's flag, and nothing lowers it again. The class-level NON_NULL
 * rule leaves null fields out of written JSON, while the flags are JsonIgnore'd and never appear
 * in it.
 */
package com.welvitro.virtserver.gen.resource.published.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

/**
 * Body of a licence activation: the licence server and the keys to log in to it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)

public class ActivationInfo  {
    @JsonProperty("server")
    private String server = null;
    /**
     * Becomes true once setServer or server(...) has run, even with a null argument; it stays
     * false on a fresh object.
     */
    @JsonIgnore
    private boolean isServerSet = false;

    @JsonProperty("accessKey")
    private String accessKey = null;
    @JsonIgnore
    private boolean isAccessKeySet = false;

    @JsonProperty("clientId")
    private String clientId = null;
    @JsonIgnore
    private boolean isClientIdSet = false;

    @JsonProperty("clientSecret")
    private String clientSecret = null;
    @JsonIgnore
    private boolean isClientSecretSet = false;

  @Schema(description = "")
  @JsonProperty("server")
  public String getServer() {
    return server;
  }

  /**
   * JsonIgnore keeps this flag getter from being mapped as a JSON property.
   */
  @JsonIgnore
  public boolean isServerSet() { return isServerSet; }

  public void setServer(String server) {
    isServerSet = true;
    this.server = server;
  }

  /**
   * Sets the value before the flag, the reverse order of setServer, but the end state is the same.
   * Returning this allows chaining, as in new ActivationInfo().server(s).accessKey(k).
   */
  public ActivationInfo server(String server) {
    this.server = server;
    isServerSet = true;
    return this;
  }

  @Schema(description = "")
  @JsonProperty("accessKey")
  public String getAccessKey() {
    return accessKey;
  }

  @JsonIgnore
  public boolean isAccessKeySet() { return isAccessKeySet; }

  public void setAccessKey(String accessKey) {
    isAccessKeySet = true;
    this.accessKey = accessKey;
  }

  public ActivationInfo accessKey(String accessKey) {
    this.accessKey = accessKey;
    isAccessKeySet = true;
    return this;
  }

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

  public ActivationInfo clientId(String clientId) {
    this.clientId = clientId;
    isClientIdSet = true;
    return this;
  }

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

  public ActivationInfo clientSecret(String clientSecret) {
    this.clientSecret = clientSecret;
    isClientSecretSet = true;
    return this;
  }


  /**
   * Compares only the four values and ignores the set flags, so an object with server explicitly
   * set to null equals a fresh one.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ActivationInfo activationInfo = (ActivationInfo) o;
    return Objects.equals(this.server, activationInfo.server) &&
        Objects.equals(this.accessKey, activationInfo.accessKey) &&
        Objects.equals(this.clientId, activationInfo.clientId) &&
        Objects.equals(this.clientSecret, activationInfo.clientSecret);
  }

  @Override
  public int hashCode() {
    return Objects.hash(server, accessKey, clientId, clientSecret);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ActivationInfo {\n");
    
    sb.append("    server: ").append(toIndentedString(server)).append("\n");
    sb.append("    accessKey: ").append(toIndentedString(accessKey)).append("\n");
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
    // Turns null into the text null. Otherwise it inserts four spaces after each newline so
    // continuation lines stay indented.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
