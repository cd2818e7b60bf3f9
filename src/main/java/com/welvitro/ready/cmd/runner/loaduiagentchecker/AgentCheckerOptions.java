package com.welvitro.ready.cmd.runner.loaduiagentchecker;

import com.welvitro.ready.cmd.runner.AbstractSoapUIRunner;

/**
 * The options of the agent checker: agents as a list (-a, repeatable) or in a file (-f), each entry
 * <code>host[:port]</code>, entries separated by commas or new lines.
 */
public class AgentCheckerOptions extends AbstractSoapUIRunner.SoapUIOptions
{
	public AgentCheckerOptions( String title )
	{
		super( title );
		addOption( "a", true, "Agents to check, host[:port] separated by commas (port 1991 when none is given)" );
		addOption( "f", true, "File listing the agents to check, host[:port] separated by commas or new lines" );
	}
}
