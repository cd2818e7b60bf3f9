package com.welvitro.ready.slm.tokens;

import com.eviware.soapui.support.StringUtils;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.slm.SlmUrls;
import com.welvitro.ready.slm.exceptions.TokenException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Client fingerprint kept as JSON. Only the uuid is a stored property. MAC address, boot time,
 * host name and product version are fields read again on every construction, so toString never
 * writes them.
 */
public class FingerprintToken extends JsonBasedToken
{
	// It is used to make the query line via the next fields:
	//  - machineName - Name of computer
	//  - uuid - Anonymous user's identifier
	//  - macAddress - Mac address of computer
	//  - userName - Login of user
	//  - sessionId - Integer representation of the session id
	//  - systemBootTime - Time of system up
	//  - productVersion - Version number of the product
	private static final String queryFormat = "machineName=%s&uuid=%s&macAddress=%s&userName=%s&sessionId=%s&systemBootTime=%s&productVersion=%s";
	
	private static final Logger log = LogManager.getLogger( FingerprintToken.class );
	
	private static final String userNameProperty = "user.name";
	private static final String uuidKey = "uuid";
	private static final String unknownComputer = "Unknown computer";
	private static final String unknownUser = "Unknown user";
	
	private final String macAddress;
	private final String systemBootTime;
	private final String hostName;
	private final String productVersion;
	
	/**
	 * this() runs first and sets a random uuid. setProperties then replaces the whole map, so a
	 * uuid in the stored data wins. JSON that cannot be read throws TokenException, because the
	 * base error hook rethrows.
	 */
	FingerprintToken( String tokenData ) throws TokenException
	{
		this();
		setProperties( tokenData );
	}
	
	FingerprintToken()
	{
		this.macAddress = fetchMacAddress();
		this.systemBootTime = formatBootTime();
		this.hostName = fetchHostName();
		this.productVersion = fetchProductVersion();
		
		setString( uuidKey, UUID.randomUUID().toString() );
	}
	
	/**
	 * A null or empty uuid keeps the random one from the constructor.
	 */
	public static FingerprintToken createToken( String uuid )
	{
		FingerprintToken token = new FingerprintToken();
		if( StringUtils.hasContent( uuid ) )
			token.setString( uuidKey, uuid );
		
		return token;
	}
	
	private static String fetchProductVersion()
	{
        return LicenseManagerServiceFactory.getInstance().getProductInfo().getVersion();
	}
	
	private static String fetchHostName()
	{
		String result = unknownComputer;
		
		try
		{
			result = InetAddress.getLocalHost().getHostName();
		}
		catch( UnknownHostException e )
		{
			log.error( "Hostname can not be resolved" );
		}
		
		return result;
	}
	
	/**
	 * Takes the local address of a real connection to the API host, so the MAC belongs to the
	 * interface that routes there. The connect times out after 2000 ms, and any IOException yields
	 * "".
	 */
	private static String fetchMacAddress()
	{
		StringBuilder builder = new StringBuilder();
		try {
			InetSocketAddress slmAddress = new InetSocketAddress( SlmUrls.getApiHostName(), SlmUrls.getApiPort() );
			Socket socket = new Socket();
			socket.connect( slmAddress, 2000 ); 
			NetworkInterface network = NetworkInterface.getByInetAddress( socket.getLocalAddress() );
			
			byte[] mac = network.getHardwareAddress();
			for( int i = 0; mac != null && i < mac.length; i++ )
			{
				// Each byte becomes two uppercase hex digits joined by '-'. For example {0x0A,
				// (byte)-1} gives "0A-FF", since %X on a Byte prints it unsigned.
				builder.append( String.format( "%02X%s", mac[i], ( i < mac.length - 1 ) ? "-" : "" ) );
			}
		} catch( IOException e )
		{
			// When it fails, no MAC address is sent
		}
		
		return builder.toString();
	}
	
	/**
	 * Returns the boot time as a UTC LocalDateTime. On any failure, including output that does not
	 * match, it returns LocalDateTime.now().
	 */
	private static LocalDateTime readBootTime()
	{
		String os = System.getProperty( "os.name" ).toLowerCase();
		try
		{
			if( os.contains( "win" ) )
			{
				// 'wmic OS Get LastBootUpTime' prints a header line followed by the boot time value
				Process process = Runtime.getRuntime().exec( "wmic OS Get LastBootUpTime" );
				
				BufferedReader reader = new BufferedReader( new InputStreamReader( process.getInputStream() ) );
				List< String > lines = new ArrayList<>();
				
				String line;
				while( ( line = reader.readLine() ) != null )
				{
					// Blank lines and the header line are dropped, and only value lines are
					// parsed.
					if( StringUtils.hasContent( line ) && !line.startsWith( "LastBootUpTime" ) )
					{
						lines.add( line );
					}
				}
				
				SimpleDateFormat formatter = new SimpleDateFormat( "yyyyMMddhhmmss" );
				for( String date : lines )
				{
					try
					{
						Date time = formatter.parse( date );
						return time.toInstant().atZone( ZoneOffset.UTC )
								.toLocalDateTime();
					}
					catch( ParseException ignore )
					{
						// If string in line is an invalid date, try to check the next one
					}
				}
			}
			else
			{
				// The approximate boot time is found from the output of the 'uptime' command:
				// the days and hh:mm of uptime are subtracted from the current time
				Process process = Runtime.getRuntime().exec( "uptime" );

				BufferedReader reader =
						new BufferedReader( new InputStreamReader( process.getInputStream() ) );

				String line = reader.readLine();
				if( line != null )
				{
					// Only the first match in the line is used. With no "N days," part, group 2 is
					// null and counts as 0.
					Pattern pattern = Pattern.compile( "((\\d+) days,)? (\\d+):(\\d+)" );
					Matcher matcher = pattern.matcher( line );

					if( matcher.find() )
					{
						String days = matcher.group( 2 );
						String hours = matcher.group( 3 );
						String minutes = matcher.group( 4 );
						int daysInt = days != null ? Integer.parseInt( days ) : 0;
						int hoursInt = hours != null ? Integer.parseInt( hours ) : 0;
						int minutesInt = minutes != null ? Integer.parseInt( minutes ) : 0;

						long deltaDays = TimeUnit.MILLISECONDS.convert( daysInt, TimeUnit.DAYS );
						long deltaHours = TimeUnit.MILLISECONDS.convert( hoursInt, TimeUnit.HOURS );
						long deltaMins = TimeUnit.MILLISECONDS.convert( minutesInt, TimeUnit.MINUTES );
						// A match of "3 days, 4:05" gives 259,200,000 + 14,400,000 + 300,000 =
						// 273,900,000 ms.
						long delta = deltaDays + deltaHours + deltaMins;

						// Integer division by 1000 drops the milliseconds, and nanos are fixed at
						// 0.
						return LocalDateTime.ofEpochSecond(
								( System.currentTimeMillis() - delta ) / 1000, 0, ZoneOffset.UTC );
					}
				}
			}
		}
		catch( Exception ignore )
		{
			// No need to process any exception. Parameter systemBootTime will be used only for fingerprint
		}
		
		// In any failure case the current time is provided as systemBootTime
		return LocalDateTime.now();
	}
	
	private static String formatBootTime()
	{
		// Truncating to minutes makes the seconds print as ":00", so repeated estimates within the
		// same minute give the same text.
		return readBootTime().truncatedTo( ChronoUnit.MINUTES )	.format( DateTimeFormatter.ISO_DATE_TIME );
	}
	
	public String getUuid()
	{
		return getString( uuidKey, "" );
	}
	
	/**
	 * Only the uuid comes from stored data, and the other values describe this machine. sessionId
	 * is inserted as a plain integer without encoding. Returns null only if UTF-8 is reported as
	 * unsupported.
	 */
	public String getQueryParameters()
	{
		String userName = System.getProperty( userNameProperty );
		if( StringUtils.isNullOrEmpty( userName ) )
			userName = unknownUser;

		// The session id is always one
		int sessionId = 1;
		
		try
		{
			return String.format( queryFormat,
					URLEncoder.encode( hostName, StandardCharsets.UTF_8.name() ),
					URLEncoder.encode( getUuid(), StandardCharsets.UTF_8.name() ),
					URLEncoder.encode( macAddress, StandardCharsets.UTF_8.name() ),
					URLEncoder.encode( userName, StandardCharsets.UTF_8.name() ),
					sessionId,
					URLEncoder.encode( systemBootTime, StandardCharsets.UTF_8.name() ),
					URLEncoder.encode( productVersion, StandardCharsets.UTF_8.name() ) );
		}
		catch( UnsupportedEncodingException e )
		{
			return null;
		}
	}
}
