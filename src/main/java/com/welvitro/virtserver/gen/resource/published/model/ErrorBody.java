/*
 * Holds an error reply's Integer status, a type string and a message, each with a flag recording
 * whether a setter or chaining method has assigned it. Callers can build one in a chain, for
 * example new ErrorBody().status(404).type(t).message(m). NON_NULL keeps null fields out of
 * written JSON. equals, hashCode and toString cover the three values but not the flags.
 */
package com.welvitro.virtserver.gen.resource.published.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

/**
 * Body of an error reply: the HTTP status code, the name of the status and a message.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)

public class ErrorBody  {
    /**
     * Declared as Integer rather than int, so a missing status stays null and is left out of JSON
     * instead of being written as 0.
     */
    @JsonProperty("status")
    private Integer status = null;
    @JsonIgnore
    private boolean isStatusSet = false;

    @JsonProperty("type")
    private String type = null;
    @JsonIgnore
    private boolean isTypeSet = false;

    @JsonProperty("message")
    private String message = null;
    @JsonIgnore
    private boolean isMessageSet = false;

  @Schema(description = "")
  @JsonProperty("status")
  public Integer getStatus() {
    return status;
  }

  @JsonIgnore
  public boolean isStatusSet() { return isStatusSet; }

  /**
   * Raises the flag even when status is null, so isStatusSet reports that a call happened, not
   * that a value exists.
   */
  public void setStatus(Integer status) {
    isStatusSet = true;
    this.status = status;
  }

  public ErrorBody status(Integer status) {
    this.status = status;
    isStatusSet = true;
    return this;
  }

  @Schema(description = "")
  @JsonProperty("type")
  public String getType() {
    return type;
  }

  @JsonIgnore
  public boolean isTypeSet() { return isTypeSet; }

  public void setType(String type) {
    isTypeSet = true;
    this.type = type;
  }

  public ErrorBody type(String type) {
    this.type = type;
    isTypeSet = true;
    return this;
  }

  @Schema(description = "")
  @JsonProperty("message")
  public String getMessage() {
    return message;
  }

  @JsonIgnore
  public boolean isMessageSet() { return isMessageSet; }

  public void setMessage(String message) {
    isMessageSet = true;
    this.message = message;
  }

  public ErrorBody message(String message) {
    this.message = message;
    isMessageSet = true;
    return this;
  }


  /**
   * Requires an exact class match; then status, type and message must each match under
   * Objects.equals, with nulls counting as equal.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ErrorBody errorBody = (ErrorBody) o;
    return Objects.equals(this.status, errorBody.status) &&
        Objects.equals(this.type, errorBody.type) &&
        Objects.equals(this.message, errorBody.message);
  }

  @Override
  public int hashCode() {
    return Objects.hash(status, type, message);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class ErrorBody {\n");
    
    sb.append("    status: ").append(toIndentedString(status)).append("\n");
    sb.append("    type: ").append(toIndentedString(type)).append("\n");
    sb.append("    message: ").append(toIndentedString(message)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // Null prints as null. Other values get four spaces after each newline, so their extra lines
    // stay indented under the label.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
