package com.welvitro.servicev.jdbc.driver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Optional;
import java.util.Set;

import org.apache.mina.core.service.IoAcceptor;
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
		ObjectSerializationCodecFactory codecFactory = new ObjectSerializationCodecFactory();
		// accept the driver's own classes and the JDBC value types passed as arguments
		codecFactory.accept( new String[] { "com.welvitro.servicev.jdbc.driver.*", "java.lang.*", "java.math.*",
				"java.sql.*", "java.time.*", "java.util.*", "java.net.URL", "[*", "boolean", "byte", "char", "short",
				"int", "long", "float", "double", "void" } );
		acceptor.getFilterChain().addLast( "encoder", new ProtocolCodecFilter( codecFactory ) );
	}

	public void doRun() throws IOException
	{
		acceptor.bind( new InetSocketAddress( port ) );
	}

	public int getPort()
	{
		return ( (InetSocketAddress) acceptor.getLocalAddress() ).getPort();
	}

	public void shutdown() throws IOException
	{
		acceptor.unbind();
		acceptor.dispose();
	}
}
