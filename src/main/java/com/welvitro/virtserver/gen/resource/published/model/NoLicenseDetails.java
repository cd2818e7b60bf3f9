/*
 * Describes the state where the server holds no licence. It has an issuer marker, the end of the
 * grace period as an OffsetDateTime and the last message from the licence server, each with a flag
 * set by its setter or chaining method. The nested IssuerEnum has a single constant, written to
 * and read from JSON as its string. NON_NULL leaves null fields out of written JSON, and equals,
 * hashCode and toString cover the three values but not the flags.
 */
package com.welvitro.virtserver.gen.resource.published.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.OffsetDateTime;
import java.util.Objects;

/**
 * Licence details when the server holds no licence: the end of the grace period and the last message
 * from the licence server.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)

public class NoLicenseDetails implements LicenseDetails  {
  /**
   * Written to and read from JSON as its value.
   */
  public enum IssuerEnum {
      /**
       * The only constant; its value string is what appears in the JSON.
       */
      NO_LICENSE("NO_LICENSE");

      private final String value;

      IssuerEnum(String value) {
          this.value = value;
      }

      /**
       * As the JsonValue, this string is what Jackson writes for the constant, so NO_LICENSE
       * serializes as "NO_LICENSE".
       */
      @Override
      @JsonValue
      public String toString() {
          return String.valueOf(value);
      }

      /**
       * Jackson uses this to read the issuer. It scans every constant and returns the one whose
       * value exactly equals text, so "NO_LICENSE" matches. A different case, an unknown string or
       * null yields null instead of an exception.
       */
      @JsonCreator
      public static IssuerEnum fromValue(String text) {
          for (IssuerEnum b : IssuerEnum.values()) {
              if (String.valueOf(b.value).equals(text)) {
                  return b;
              }
          }
          return null;
      }
  }

    @JsonProperty("issuer")
    private IssuerEnum issuer = null;
    @JsonIgnore
    private boolean isIssuerSet = false;

    /**
     * OffsetDateTime keeps the UTC offset along with the instant.
     */
    @JsonProperty("gracePeriodEndDateTime")
    private OffsetDateTime gracePeriodEndDateTime = null;
    @JsonIgnore
    private boolean isGracePeriodEndDateTimeSet = false;

    @JsonProperty("lastPingMessage")
    private String lastPingMessage = null;
    @JsonIgnore
    private boolean isLastPingMessageSet = false;

  @Schema(description = "")
  @JsonProperty("issuer")
  public IssuerEnum getIssuer() {
    return issuer;
  }

  @JsonIgnore
  public boolean isIssuerSet() { return isIssuerSet; }

  /**
   * Sets the flag even for a null issuer, so isIssuerSet shows only that a call was made.
   */
  public void setIssuer(IssuerEnum issuer) {
    isIssuerSet = true;
    this.issuer = issuer;
  }

  public NoLicenseDetails issuer(IssuerEnum issuer) {
    this.issuer = issuer;
    isIssuerSet = true;
    return this;
  }

  @Schema(description = "")
  @JsonProperty("gracePeriodEndDateTime")
  public OffsetDateTime getGracePeriodEndDateTime() {
    return gracePeriodEndDateTime;
  }

  @JsonIgnore
  public boolean isGracePeriodEndDateTimeSet() { return isGracePeriodEndDateTimeSet; }

  public void setGracePeriodEndDateTime(OffsetDateTime gracePeriodEndDateTime) {
    isGracePeriodEndDateTimeSet = true;
    this.gracePeriodEndDateTime = gracePeriodEndDateTime;
  }

  public NoLicenseDetails gracePeriodEndDateTime(OffsetDateTime gracePeriodEndDateTime) {
    this.gracePeriodEndDateTime = gracePeriodEndDateTime;
    isGracePeriodEndDateTimeSet = true;
    return this;
  }

  @Schema(description = "")
  @JsonProperty("lastPingMessage")
  public String getLastPingMessage() {
    return lastPingMessage;
  }

  @JsonIgnore
  public boolean isLastPingMessageSet() { return isLastPingMessageSet; }

  public void setLastPingMessage(String lastPingMessage) {
    isLastPingMessageSet = true;
    this.lastPingMessage = lastPingMessage;
  }

  public NoLicenseDetails lastPingMessage(String lastPingMessage) {
    this.lastPingMessage = lastPingMessage;
    isLastPingMessageSet = true;
    return this;
  }


  /**
   * Equal only when issuer, grace-period end and last message all match. OffsetDateTime equality
   * also compares the offset, so the same instant at different offsets counts as unequal.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    NoLicenseDetails noLicenseDetails = (NoLicenseDetails) o;
    return Objects.equals(this.issuer, noLicenseDetails.issuer) &&
        Objects.equals(this.gracePeriodEndDateTime, noLicenseDetails.gracePeriodEndDateTime) &&
        Objects.equals(this.lastPingMessage, noLicenseDetails.lastPingMessage);
  }

  @Override
  public int hashCode() {
    return Objects.hash(issuer, gracePeriodEndDateTime, lastPingMessage);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class NoLicenseDetails {\n");
    
    sb.append("    issuer: ").append(toIndentedString(issuer)).append("\n");
    sb.append("    gracePeriodEndDateTime: ").append(toIndentedString(gracePeriodEndDateTime)).append("\n");
    sb.append("    lastPingMessage: ").append(toIndentedString(lastPingMessage)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // Null prints as null. A multi-line lastPingMessage gets four spaces after each newline so it
    // stays indented under its label.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
