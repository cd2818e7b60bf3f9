/*
 * Receives decoded requests, repeats the accepted-address check, runs each RemoteVirtRequest
 * against the one shared connection and writes the response back on the same session.
 */
package com.welvitro.servicev.jdbc.driver;

import java.net.InetSocketAddress;
import java.util.Optional;
import java.util.Set;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdbcVirtHandler extends IoHandlerAdapter
{
	private static final Logger log = LoggerFactory.getLogger( JdbcVirtHandler.class );

	private final JdbcVirtConnection connection;
	private final Optional<Set<String>> acceptedAddresses;

	JdbcVirtHandler( JdbcVirtConnection connection, Optional<Set<String>> acceptedAddresses )
	{
		this.connection = connection;
		this.acceptedAddresses = acceptedAddresses;
	}

	public void messageReceived( IoSession session, Object message ) throws Exception
	{
		// Assumes the session has an IP socket address, as the TCP acceptor gives.
		InetSocketAddress remoteAddress = (InetSocketAddress) session.getRemoteAddress();
		String addressString = remoteAddress.getAddress().getHostAddress();
		// Same rule as the connector's filter: the textual host address must be in the set when a
		// set is given.
		if( acceptedAddresses.isPresent() && !acceptedAddresses.get().contains( addressString ) )
		{
			log.info( "Preventing remote access from {}", addressString );
			session.write( new RemoteVirtResponse( -1, null,
					new ErrorDetails( "Remote access not allowed" ) ) );
			return;
		}

		RemoteVirtRequest request = (RemoteVirtRequest) message;

		// All sessions share this connection, so object ids and cached objects are shared across
		// clients.
		RemoteVirtResponse response = connection.processRemoteRequest( request );
		if( response != null )
		{
			session.write( response );
			log.debug( "Sent response: {} ", response );
		}
	}
}
