/*
 * Wraps a list of users as the items property of a JSON object and records whether the list was
 * ever set. A null list is left out of the output, so a new UserList writes as {}. The flag itself
 * never appears in JSON.
 */
package com.welvitro.virtserver.gen.resource.published.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.List;
import java.util.Objects;

/**
 * A list of users.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)

public class UserList  {
    @JsonProperty("items")
    private List<User> items = null;
    @JsonIgnore
    private boolean isItemsSet = false;

  @Schema(description = "")
  @JsonProperty("items")
  @Valid
  public List<User> getItems() {
    return items;
  }

  @JsonIgnore
  public boolean isItemsSet() { return isItemsSet; }

  public void setItems(List<User> items) {
    isItemsSet = true;
    this.items = items;
  }

  public UserList items(List<User> items) {
    this.items = items;
    isItemsSet = true;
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
    UserList userList = (UserList) o;
    // Lists compare their elements in order, each by User.equals, and the set flag plays no part.
    return Objects.equals(this.items, userList.items);
  }

  @Override
  public int hashCode() {
    return Objects.hash(items);
  }


  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class UserList {\n");
    
    // The list's text holds each User's multi-line text, so its line breaks are indented four
    // spaces under items.
    sb.append("    items: ").append(toIndentedString(items)).append("\n");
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
