/*
 * Holds two public string constants with readable label text, shared without instances.
 */
package com.welvitro.servicev.core.model;

public class DeploymentFields
{
	public static final String NUMBER_OF_RUNNING_VIRTS_ALLOWED = "Number of Concurrent Running Virts Allowed";
	public static final String DEPLOYMENT_SUMMARY_LIST = "Deployment Summary List";
}
