/*
 * Holds the settings Dropwizard reads and validates at startup, namely a required password and the
 * datasource settings, exposed through getters.
 */
package com.welvitro.servicev;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.dropwizard.core.Configuration;
import io.dropwizard.db.DataSourceFactory;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;

public class SvpConfiguration extends Configuration
{
	/**
	 * Startup fails validation when password is absent or empty.
	 */
	@NotEmpty
	private String password;

	@Valid
	@NotNull
	@JsonProperty
	private DataSourceFactory database = new DataSourceFactory();

	public DataSourceFactory getDataSourceFactory()
	{
		return database;
	}

	public String getPassword()
	{
		return password;
	}
}
