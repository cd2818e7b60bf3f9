/*
 * Tracks failed logins for one user name and login source: the constructor counts the first
 * failure and stamps its time, and logNewFailure increments the count.
 */
package com.welvitro.virtserver.resources.model;

import java.util.Date;
import java.util.Objects;

public class LoginFailureStatistics {
	private String userName;
	private VirtServerLoginSource source;
	private int numOfFailures;
	private Date firstFailure;

	/**
	 * The count starts at 1 because an instance is created for a failure that has already
	 * happened.
	 */
	public LoginFailureStatistics(String userName, VirtServerLoginSource source) {
		this.userName = userName;
		this.source = source;
		this.numOfFailures = 1;
		this.firstFailure = new Date();
	}

	public void logNewFailure() {
		++numOfFailures;
	}

	public int getNumOfFailures() {
		return numOfFailures;
	}

	public void setNumOfFailures(int numOfFailures) {
		this.numOfFailures = numOfFailures;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public VirtServerLoginSource getSource() {
		return source;
	}

	public void setSource(VirtServerLoginSource source) {
		this.source = source;
	}

	public Date getFirstFailure() {
		return firstFailure;
	}

	public void setFirstFailure(Date firstFailure) {
		this.firstFailure = firstFailure;
	}

	/**
	 * Identity is user name plus source only; the count and first-failure time are ignored. An
	 * instance therefore stays equal and keeps the same hash as its count grows, and it can be
	 * looked up in hash-based collections.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		LoginFailureStatistics that = (LoginFailureStatistics) o;
		return userName.equals(that.userName) && source == that.source;
	}

	@Override
	public int hashCode() {
		return Objects.hash(userName, source);
	}
}
