/*
 * Carries one user record: id, login credentials, name, email, creation time, a numeric source and
 * a list of roles. Every field is marked @JsonProperty, so Jackson reads and writes the fields
 * directly, while the getters and setters give plain access with no checks or copying.
 */
package com.welvitro.virtserver.db.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.welvitro.virtserver.db.Role;

import java.time.Instant;
import java.util.List;

public class UserEntry
{
	@JsonProperty
	private long id;
	@JsonProperty
	private String login;
	@JsonProperty
	private String password;
	@JsonProperty
	private String firstName;
	@JsonProperty
	private String lastName;
	@JsonProperty
	private String email;
	/**
	 * Null until set; an Instant is a point on the UTC timeline.
	 */
	@JsonProperty
	private Instant createdAt;
	@JsonProperty
	private long source;
	/**
	 * The list reference is stored as given, so changes to it made through setRoles or getRoles
	 * callers are seen here.
	 */
	@JsonProperty
	private List<Role> roles;

	public long getId()
	{
		return id;
	}

	public String getLogin()
	{
		return login;
	}

	public String getPassword()
	{
		return password;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public String getEmail()
	{
		return email;
	}

	public Instant getCreatedAt()
	{
		return createdAt;
	}

	public List<Role> getRoles()
	{
		return roles;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public void setLogin(String login)
	{
		this.login = login;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public void setCreatedAt(Instant createdAt)
	{
		this.createdAt = createdAt;
	}

	public void setRoles(List<Role> roles)
	{
		this.roles = roles;
	}

	public long getSource()
	{
		return source;
	}

	public void setSource(long source)
	{
		this.source = source;
	}
}
