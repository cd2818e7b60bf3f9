/*
 * Serves a JdbcVirtConnection over TCP with MINA: messages from addresses outside the optional
 * accepted set are answered with an error, and the rest are deserialized against a restricted
 * class list and passed to JdbcVirtHandler. The constructor only configures the acceptor; doRun
 * binds the port and shutdown unbinds and disposes it.
 */
package com.welvitro.servicev.jdbc.driver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Optional;
import java.util.Set;

import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.service.IoAcceptor;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class JdbcVirtConnector
{
	private IoAcceptor acceptor = new NioSocketAcceptor();
	private int port;

	public JdbcVirtConnector( JdbcVirtConnection connection, int port, Optional<Set<String>> acceptedAddresses )
			throws IOException
	{
		this.port = port;
		acceptor.setHandler( new JdbcVirtHandler( connection, acceptedAddresses ) );
		// drop data from hosts outside the accepted set before it reaches the decoder
		acceptor.getFilterChain().addLast( "addressFilter", new IoFilterAdapter()
		{
			@Override
			public void messageReceived( IoFilter.NextFilter nextFilter, IoSession session, Object message )
					throws Exception
			{
				if ( isAccepted( acceptedAddresses, session ) )
					nextFilter.messageReceived( session, message );
				else
					session.write( new RemoteVirtResponse( -1, null, new ErrorDetails( "Remote access not allowed" ) ) );
			}
		} );
		ObjectSerializationCodecFactory codecFactory = new ObjectSerializationCodecFactory();
		// accept the driver's own classes and the JDBC value types passed as arguments
		codecFactory.accept( new String[] { "com.welvitro.servicev.jdbc.driver.*", "java.lang.*", "java.math.*",
				"java.sql.*", "java.time.*", "java.util.*", "java.net.URL", "[*", "boolean", "byte", "char", "short",
				"int", "long", "float", "double", "void" } );
		acceptor.getFilterChain().addLast( "encoder", new ProtocolCodecFilter( codecFactory ) );
	}

	private static boolean isAccepted( Optional<Set<String>> acceptedAddresses, IoSession session )
	{
		if ( !acceptedAddresses.isPresent() )
			return true;
		java.net.SocketAddress remote = session.getRemoteAddress();
		return remote instanceof InetSocketAddress && ( (InetSocketAddress) remote ).getAddress() != null
				&& acceptedAddresses.get().contains( ( (InetSocketAddress) remote ).getAddress().getHostAddress() );
	}

	public void doRun() throws IOException
	{
		acceptor.bind( new InetSocketAddress( port ) );
	}

	public int getPort()
	{
		// Valid only after doRun has bound; it gives the real port, which differs from the
		// configured one when 0 was given.
		return ( (InetSocketAddress) acceptor.getLocalAddress() ).getPort();
	}

	public void shutdown() throws IOException
	{
		acceptor.unbind();
		acceptor.dispose();
	}
}
