/*
 * Carries one user's values between JSON and the server, and pairs each value with a flag that its
 * setter or fluent method turns on. When Jackson reads input it fills the values through the
 * public setters, so every property present, even one sent as null, marks its flag. The flags and
 * their getters are marked ignored, so they never appear in output, and null values are dropped
 * when writing. equals, hashCode and toString look only at the values, never at the flags.
 */
package com.welvitro.virtserver.gen.resource.published.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

/**
 * A user of the published users API. The set flags tell a property sent as null from one left out,
 * so an update changes only what the client sent.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)

public class User  {
    @JsonProperty("userId")
    private Long userId = null;
    /**
     * Starts false, and only setUserId or userId sets it; no method clears it again.
     */
    @JsonIgnore
    private boolean isUserIdSet = false;

    @JsonProperty("userName")
    private String userName = null;
    @JsonIgnore
    private boolean isUserNameSet = false;

    @JsonProperty("firstName")
    private String firstName = null;
    @JsonIgnore
    private boolean isFirstNameSet = false;

    @JsonProperty("lastName")
    private String lastName = null;
    @JsonIgnore
    private boolean isLastNameSet = false;

    @JsonProperty("email")
    private String email = null;
    @JsonIgnore
    private boolean isEmailSet = false;

    /**
     * Boolean rather than boolean, so an absent admin value can stay null and be left out of the
     * output instead of reading as false.
     */
    @JsonProperty("admin")
    private Boolean admin = null;
    @JsonIgnore
    private boolean isAdminSet = false;

    @JsonProperty("password")
    private String password = null;
    @JsonIgnore
    private boolean isPasswordSet = false;

  @Schema(description = "")
  @JsonProperty("userId")
  public Long getUserId() {
    return userId;
  }

  /**
   * Marked ignored so Jackson does not pick up this is-method as an extra userIdSet property.
   */
  @JsonIgnore
  public boolean isUserIdSet() { return isUserIdSet; }

  public void setUserId(Long userId) {
    isUserIdSet = true;
    this.userId = userId;
  }

  /**
   * Fluent form of setUserId with the same effect, returning this so calls chain; for example, new
   * User().userId(7L).userName("ann") marks those two flags and leaves the other five unset.
   */
  public User userId(Long userId) {
    this.userId = userId;
    isUserIdSet = true;
    return this;
  }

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

  public User userName(String userName) {
    this.userName = userName;
    isUserNameSet = true;
    return this;
  }

  @Schema(description = "")
  @JsonProperty("firstName")
  public String getFirstName() {
    return firstName;
  }

  @JsonIgnore
  public boolean isFirstNameSet() { return isFirstNameSet; }

  public void setFirstName(String firstName) {
    isFirstNameSet = true;
    this.firstName = firstName;
  }

  public User firstName(String firstName) {
    this.firstName = firstName;
    isFirstNameSet = true;
    return this;
  }

  @Schema(description = "")
  @JsonProperty("lastName")
  public String getLastName() {
    return lastName;
  }

  @JsonIgnore
  public boolean isLastNameSet() { return isLastNameSet; }

  public void setLastName(String lastName) {
    isLastNameSet = true;
    this.lastName = lastName;
  }

  public User lastName(String lastName) {
    this.lastName = lastName;
    isLastNameSet = true;
    return this;
  }

  @Schema(description = "")
  @JsonProperty("email")
  public String getEmail() {
    return email;
  }

  @JsonIgnore
  public boolean isEmailSet() { return isEmailSet; }

  public void setEmail(String email) {
    isEmailSet = true;
    this.email = email;
  }

  public User email(String email) {
    this.email = email;
    isEmailSet = true;
    return this;
  }

  @Schema(description = "")
  @JsonProperty("admin")
  public Boolean isAdmin() {
    return admin;
  }

  @JsonIgnore
  public boolean isAdminSet() { return isAdminSet; }

  /**
   * setAdmin(false) and setAdmin(null) both mark the flag and differ only in value; a null value
   * is then omitted from output.
   */
  public void setAdmin(Boolean admin) {
    isAdminSet = true;
    this.admin = admin;
  }

  public User admin(Boolean admin) {
    this.admin = admin;
    isAdminSet = true;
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

  public User password(String password) {
    this.password = password;
    isPasswordSet = true;
    return this;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    User user = (User) o;
    // Compares all seven values with null-safe equality, so two users that differ only in which
    // flags are set are equal.
    return Objects.equals(this.userId, user.userId) &&
        Objects.equals(this.userName, user.userName) &&
        Objects.equals(this.firstName, user.firstName) &&
        Objects.equals(this.lastName, user.lastName) &&
        Objects.equals(this.email, user.email) &&
        Objects.equals(this.admin, user.admin) &&
        Objects.equals(this.password, user.password);
  }

  @Override
  public int hashCode() {
    // Hashes the same seven values that equals compares, so equal users have equal hash codes.
    return Objects.hash(userId, userName, firstName, lastName, email, admin, password);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Writes one line per value, with "null" where a value is null; line breaks inside a value are
    // indented by toIndentedString.
    sb.append("class User {\n");
    
    sb.append("    userId: ").append(toIndentedString(userId)).append("\n");
    sb.append("    userName: ").append(toIndentedString(userName)).append("\n");
    sb.append("    firstName: ").append(toIndentedString(firstName)).append("\n");
    sb.append("    lastName: ").append(toIndentedString(lastName)).append("\n");
    sb.append("    email: ").append(toIndentedString(email)).append("\n");
    sb.append("    admin: ").append(toIndentedString(admin)).append("\n");
    sb.append("    password: ").append(toIndentedString(password)).append("\n");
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
    // For example, "a\nb" becomes "a\n    b", so continuation lines stay indented under their
    // field.
    return o.toString().replace("\n", "\n    ");
  }
}
