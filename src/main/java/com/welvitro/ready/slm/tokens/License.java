/*
 * Reads license fields from a JSON object node once, in the constructor, and serves them through
 * getters. Unparsable yyyy-MM-dd dates fall back: the creation date to the current time, the
 * expiration date to the creation date. The free-form "properties" object is converted to a map,
 * and a conversion failure raises InvalidLicenseTokenException. The reported state is fixed at
 * VALID.
 */
package com.welvitro.ready.slm.tokens;

import com.eviware.soapui.support.JsonUtil;
import com.eviware.soapui.support.StringUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welvitro.ready.license.LicenseType;
import com.welvitro.ready.slm.exceptions.InvalidLicenseTokenException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class License
{
	private static final String propertiesErrorMessage = "An error occurred while processing a license properties.";
	
	private static final String licenseNumberKey = "licenseNumber";
	private static final String createdDateKey = "createdDate";
	private static final String expirationDateKey = "expirationDate";
	private static final String propertiesKey = "properties";
	private static final String typeKey = "type";
	private static final String trialKey = "trial";
	
	private static final String dateFormat = "yyyy-MM-dd";
	
	private final ObjectNode node;
	
	public enum LicenseState
	{
		VALID, INVALID, EXPIRED
	}
	
	/**
	 * Final and set to VALID, so getState never reports INVALID or EXPIRED.
	 */
	private final LicenseState state = LicenseState.VALID;
	private String licenseNumber;
	private Date createdDate;
	private Date expirationDate;
	private Map< String, Object > properties;
	private LicenseType licenseType;
	private boolean trial;
	
	public License( ObjectNode node ) throws InvalidLicenseTokenException
	{
		this.node = node;
		loadFields();
	}
	
	private void loadFields() throws InvalidLicenseTokenException
	{
		// Each field here is read through node.get(...) directly, so every one of these keys must
		// be present; a missing key ends in a NullPointerException rather than
		// InvalidLicenseTokenException.
		licenseNumber = node.get( licenseNumberKey ).asText();
		
		try
		{
			createdDate = new SimpleDateFormat( dateFormat ).parse( node.get( createdDateKey ).asText() );
		}
		catch( ParseException e )
		{
			createdDate = new Date();
		}
		
		try
		{
			expirationDate = new SimpleDateFormat( dateFormat ).parse( node.get( expirationDateKey ).asText() );
		}
		catch( ParseException e )
		{
			// With an unparsable expiration date the license ends on the day it was created.
			expirationDate = createdDate;
		}
		
		loadProperties( node.get( propertiesKey ) );
		licenseType = LicenseType.fromString( node.get( typeKey ).asText() );
		trial = node.get( trialKey ).asBoolean();
	}
	
	private void loadProperties( JsonNode node ) throws InvalidLicenseTokenException
	{
		ObjectMapper mapper = JsonUtil.getMapper();
		
		try
		{
			// The anonymous TypeReference subclass carries the generic Map<String, Object> type to
			// Jackson; convertValue reports input it cannot convert as IllegalArgumentException.
			properties = mapper.convertValue( node, new TypeReference< Map< String, Object > >()
			{
			} );
		}
		catch( IllegalArgumentException e )
		{
			throw new InvalidLicenseTokenException( propertiesErrorMessage, e );
		}
	}
	
	public String getLicenseNumber()
	{
		return licenseNumber;
	}
	
	public Date getCreatedDate()
	{
		return createdDate;
	}
	
	public Date getExpirationDate()
	{
		return expirationDate;
	}
	
	public String getProperty( String key, String defaultValue )
	{
		String result = defaultValue;
		
		// The default is returned when there is no property map, no such key, a null value, blank
		// text or the text "null"; a stored number 5 returns "5".
		if( properties == null )
			return defaultValue;
		
		if( properties.containsKey( key ) )
		{
			Object prop = properties.get( key );
			if( prop != null )
			{
				String value = prop.toString();
				if( StringUtils.hasContent( value ) && !"null".equals( value ) )
					result = value;
			}
		}
		
		return result;
	}
	
	public LicenseState getState()
	{
		return state;
	}
	
	public LicenseType getType()
	{
		return licenseType;
	}
	
	public boolean isTrial()
	{
		return trial;
	}
}
