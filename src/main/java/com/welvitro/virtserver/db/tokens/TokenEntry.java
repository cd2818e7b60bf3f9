/*
 * Holds one token record as six mutable fields that Jackson reads and writes directly, with plain
 * getters and setters for code that builds or edits an entry by hand.
 */
package com.welvitro.virtserver.db.tokens;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Instant;

/**
 * POJO (data mapper) for virtserver database: login_tokens table
 */
public class TokenEntry {

   /**
    * Annotating the private field lets Jackson bind it without going through the accessors.
    */
   @JsonProperty
   private long id;

   @JsonProperty
   private long userId;

   @JsonProperty
   private String token;

   @JsonProperty
   private boolean active;

   @JsonProperty
   private Instant lastLogin;

   @JsonProperty
   private long client;

   /**
    * Jackson needs this no-argument constructor to create an empty instance before it fills the
    * fields.
    */
   public TokenEntry() {
   }

   /**
    * The three long parameters id, userId and client sit close together, so passing them in the
    * wrong order still compiles.
    */
   public TokenEntry(long id, long userId, String token, boolean active, Instant lastLogin, long client) {
      this.id = id;
      this.userId = userId;
      this.token = token;
      this.active = active;
      this.lastLogin = lastLogin;
      this.client = client;
   }

   public long getId() {
      return id;
   }

   public void setId(long id) {
      this.id = id;
   }

   public long getUserId() {
      return userId;
   }

   public void setUserId(long userId) {
      this.userId = userId;
   }

   public String getToken() {
      return token;
   }

   public void setToken(String token) {
      this.token = token;
   }

   public boolean isActive() {
      return active;
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   public Instant getLastLogin() {
      return lastLogin;
   }

   public void setLastLogin(Instant lastLogin) {
      this.lastLogin = lastLogin;
   }

   public long getClient() {
      return client;
   }

   public void setClient(long client) {
      this.client = client;
   }
}
