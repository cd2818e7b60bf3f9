package com.eviware.soapui.security;

/**
 * Runs a security test.
 */
public interface SecurityTestRunner
{
	SecurityTest getSecurityTest();
}
