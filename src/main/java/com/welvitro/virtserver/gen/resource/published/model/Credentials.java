/*
 * Carries a userName and password pair, with a flag per field that turns true once that field's
 * setter or chaining method has been called, null values included. The class-level NON_NULL rule
 * drops null fields from written JSON, and the flags are excluded from JSON entirely.
 */
package com.welvitro.virtserver.gen.resource.published.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

/**
 * User name and password, as sent to create a token.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)

public class Credentials  {
    @JsonProperty("userName")
    private String userName = null;
    /**
     * Lets a caller tell an absent userName from one explicitly set to null, since both leave the
     * value null.
     */
    @JsonIgnore
    private boolean isUserNameSet = false;

    @JsonProperty("password")
    private String password = null;
    @JsonIgnore
    private boolean isPasswordSet = false;

  @Schema(description = "")
  @JsonProperty("userName")
  public String getUserName() {
    return userName;
  }

  @JsonIgnore
  public boolean isUserNameSet() { return isUserNameSet; }

  public void setUserName(String userName) {
    isUserNameSet = true;
    this.userName = userName;
  }

  /**
   * Chaining form: new Credentials().userName(u).password(p) returns one object with both flags
   * true.
   */
  public Credentials userName(String userName) {
    this.userName = userName;
    isUserNameSet = true;
    return this;
  }

  @Schema(description = "")
  @JsonProperty("password")
  public String getPassword() {
    return password;
  }

  @JsonIgnore
  public boolean isPasswordSet() { return isPasswordSet; }

  public void setPassword(String password) {
    isPasswordSet = true;
    this.password = password;
  }

  public Credentials password(String password) {
    this.password = password;
    isPasswordSet = true;
    return this;
  }


  /**
   * Equality looks only at the two values, never at the set flags.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Credentials credentials = (Credentials) o;
    return Objects.equals(this.userName, credentials.userName) &&
        Objects.equals(this.password, credentials.password);
  }

  @Override
  public int hashCode() {
    // Hashes the same two values that equals compares.
    return Objects.hash(userName, password);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Credentials {\n");
    
    sb.append("    userName: ").append(toIndentedString(userName)).append("\n");
    sb.append("    password: ").append(toIndentedString(password)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(java.lang.Object o) {
    // A null value prints as null, and any newline in a value is followed by four spaces.
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }
}
