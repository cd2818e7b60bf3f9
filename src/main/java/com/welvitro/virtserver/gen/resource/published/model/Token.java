/*
 * Holds one bearer token string for exchange as JSON, plus a flag that records whether a setter
 * was ever called. Jackson reads and writes the token property, and the flag never appears in
 * JSON. A null token is left out of the output, so a new Token writes as {}.
 */
package com.welvitro.virtserver.gen.resource.published.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

/**
 * A bearer token.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)

public class Token  {
    @JsonProperty("token")
    private String token = null;
    @JsonIgnore
    private boolean isTokenSet = false;

  @Schema(description = "")
  @JsonProperty("token")
  public String getToken() {
    return token;
  }

  @JsonIgnore
  public boolean isTokenSet() { return isTokenSet; }

  /**
   * Once set, the flag stays true even when the value passed is null, and no method resets it.
   */
  public void setToken(String token) {
    isTokenSet = true;
    this.token = token;
  }

  public Token token(String token) {
    this.token = token;
    isTokenSet = true;
    return this;
  }


  /**
   * The set flag plays no part here, so a Token given null through setToken equals a new Token.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Token token = (Token) o;
    return Objects.equals(this.token, token.token);
  }

  @Override
  public int hashCode() {
    return Objects.hash(token);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class Token {\n");
    
    sb.append("    token: ").append(toIndentedString(token)).append("\n");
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
    return o.toString().replace("\n", "\n    ");
  }
}
