/*
 * Holds authentication protocol details as a JSON model: connection type, provider URL, domain
 * name, client id, token revocation URL and identity provider sign-out URL. Each String property
 * has a companion flag that records whether it was ever assigned, so callers can tell an explicit
 * null from an untouched field. Both the plain setters and the chainable builders raise the flag,
 * while equals, hashCode and toString look only at the values.
 */
package com.welvitro.virtserver.gen.resource.published.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

/**
 * Details about authentication protocol
 */

@Schema(description = "Details about authentication protocol")
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AuthDetails implements AnyOfAuthDetails  {
    /**
     * The class-level NON_NULL rule leaves null values out of serialized JSON, so an untouched
     * field and one set to null look the same on the wire.
     */
    @JsonProperty("connectionType")
    private String connectionType = null;
    @JsonIgnore
    private boolean isConnectionTypeSet = false;

    @JsonProperty("providerUrl")
    private String providerUrl = null;
    @JsonIgnore
    private boolean isProviderUrlSet = false;

    @JsonProperty("domainName")
    private String domainName = null;
    @JsonIgnore
    private boolean isDomainNameSet = false;

    @JsonProperty("clientId")
    private String clientId = null;
    @JsonIgnore
    private boolean isClientIdSet = false;

    @JsonProperty("tokenRevocationUrl")
    private String tokenRevocationUrl = null;
    @JsonIgnore
    private boolean isTokenRevocationUrlSet = false;

    @JsonProperty("idpSignOutUrl")
    private String idpSignOutUrl = null;
    @JsonIgnore
    private boolean isIdpSignOutUrlSet = false;

  /**
   * Get connectionType
   * @return connectionType
  **/
  
    @Schema(description = "")
  @JsonProperty("connectionType")
  public String getConnectionType() {
    return connectionType;
  }
  /**
   * Lets a caller tell never assigned from assigned null, which getConnectionType alone cannot,
   * since both return null.
   */
  @JsonIgnore
  public boolean isConnectionTypeSet() { return isConnectionTypeSet; }

  /**
   * Marks the field set before storing; the value is not checked, so null or empty strings are
   * accepted.
   */
  public void setConnectionType(String connectionType) {
    isConnectionTypeSet = true;
    this.connectionType = connectionType;
  }

  /**
   * Chainable form of the setter with the same effect, but it returns this, e.g. new
   * AuthDetails().connectionType(a).clientId(b).
   */
  public AuthDetails connectionType(String connectionType) {
    this.connectionType = connectionType;
    isConnectionTypeSet = true;
    return this;
  }

  /**
   * Get providerUrl
   * @return providerUrl
  **/
  
    @Schema(description = "")
  @JsonProperty("providerUrl")
  public String getProviderUrl() {
    return providerUrl;
  }
  @JsonIgnore
  public boolean isProviderUrlSet() { return isProviderUrlSet; }

  public void setProviderUrl(String providerUrl) {
    isProviderUrlSet = true;
    this.providerUrl = providerUrl;
  }

  /**
   * Same flag-then-value pattern as connectionType; chaining several builders marks only the named
   * fields as set.
   */
  public AuthDetails providerUrl(String providerUrl) {
    this.providerUrl = providerUrl;
    isProviderUrlSet = true;
    return this;
  }

  /**
   * Get domainName
   * @return domainName
  **/
  
    @Schema(description = "")
  @JsonProperty("domainName")
  public String getDomainName() {
    return domainName;
  }
  @JsonIgnore
  public boolean isDomainNameSet() { return isDomainNameSet; }

  public void setDomainName(String domainName) {
    isDomainNameSet = true;
    this.domainName = domainName;
  }

  public AuthDetails domainName(String domainName) {
    this.domainName = domainName;
    isDomainNameSet = true;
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

  public AuthDetails clientId(String clientId) {
    this.clientId = clientId;
    isClientIdSet = true;
    return this;
  }

  /**
   * Get tokenRevocationUrl
   * @return tokenRevocationUrl
  **/
  
    @Schema(description = "")
  @JsonProperty("tokenRevocationUrl")
  public String getTokenRevocationUrl() {
    return tokenRevocationUrl;
  }
  @JsonIgnore
  public boolean isTokenRevocationUrlSet() { return isTokenRevocationUrlSet; }

  public void setTokenRevocationUrl(String tokenRevocationUrl) {
    isTokenRevocationUrlSet = true;
    this.tokenRevocationUrl = tokenRevocationUrl;
  }

  public AuthDetails tokenRevocationUrl(String tokenRevocationUrl) {
    this.tokenRevocationUrl = tokenRevocationUrl;
    isTokenRevocationUrlSet = true;
    return this;
  }

  /**
   * Get idpSignOutUrl
   * @return idpSignOutUrl
  **/
  
    @Schema(description = "")
  @JsonProperty("idpSignOutUrl")
  public String getIdpSignOutUrl() {
    return idpSignOutUrl;
  }
  @JsonIgnore
  public boolean isIdpSignOutUrlSet() { return isIdpSignOutUrlSet; }

  public void setIdpSignOutUrl(String idpSignOutUrl) {
    isIdpSignOutUrlSet = true;
    this.idpSignOutUrl = idpSignOutUrl;
  }

  public AuthDetails idpSignOutUrl(String idpSignOutUrl) {
    this.idpSignOutUrl = idpSignOutUrl;
    isIdpSignOutUrlSet = true;
    return this;
  }


  /**
   * Compares only the six values and ignores the set flags, so an object with connectionType
   * explicitly set to null equals a fresh one.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AuthDetails authDetails = (AuthDetails) o;
    // Objects.equals treats two nulls as equal, so fields that are unset on both sides still
    // match.
    return Objects.equals(this.connectionType, authDetails.connectionType) &&
        Objects.equals(this.providerUrl, authDetails.providerUrl) &&
        Objects.equals(this.domainName, authDetails.domainName) &&
        Objects.equals(this.clientId, authDetails.clientId) &&
        Objects.equals(this.tokenRevocationUrl, authDetails.tokenRevocationUrl) &&
        Objects.equals(this.idpSignOutUrl, authDetails.idpSignOutUrl);
  }

  /**
   * Hashes the same six values that equals compares, so equal objects always get equal hash codes.
   */
  @Override
  public int hashCode() {
    return Objects.hash(connectionType, providerUrl, domainName, clientId, tokenRevocationUrl, idpSignOutUrl);
  }


  /**
   * Renders one line per property, with null printed as the word null and multi-line values
   * indented by toIndentedString.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class AuthDetails {\n");
    
    sb.append("    connectionType: ").append(toIndentedString(connectionType)).append("\n");
    sb.append("    providerUrl: ").append(toIndentedString(providerUrl)).append("\n");
    sb.append("    domainName: ").append(toIndentedString(domainName)).append("\n");
    sb.append("    clientId: ").append(toIndentedString(clientId)).append("\n");
    sb.append("    tokenRevocationUrl: ").append(toIndentedString(tokenRevocationUrl)).append("\n");
    sb.append("    idpSignOutUrl: ").append(toIndentedString(idpSignOutUrl)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // Returns the text null instead of calling toString on a missing value.
    if (o == null) {
      return "null";
    }
    // Indents every line after the first by four spaces, so "a\nb" becomes "a\n    b", lining it
    // up with the field lines above.
    return o.toString().replace("\n", "\n    ");
  }
}
