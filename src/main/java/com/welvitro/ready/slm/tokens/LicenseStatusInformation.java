/*
 * Turns a license status JSON into status, product, trial flag and expiration date, or starts from
 * a given product with NO_LICENSES. After a JSON load, onSetProperties fills missing fields with
 * defaults: trial false, expiration now, and NO_LICENSES for unknown status text. Malformed JSON
 * resets the object to SlmProduct.None instead of throwing. The nested Product reads id and name
 * from the "product" sub-map and maps the id to an SlmProduct.
 */
package com.welvitro.ready.slm.tokens;

import com.welvitro.ready.slm.SlmProduct;
import com.welvitro.ready.slm.exceptions.TokenException;

import java.util.Date;
import java.util.Map;

public class LicenseStatusInformation extends JsonBasedObject
{
	private static final String statusKey = "status";
	private static final String productKey = "product";
	private static final String trialKey = "isTrial";
	private static final String expirationDateKey = "expirationDate";
	
	public enum LicenseStatus
	{
		AVAILABLE, EXPIRED, NO_LICENSES
	}
	
	private LicenseStatus status;
	private SlmProduct product;
	private Boolean trial;
	private Date expirationDate;
	
	public LicenseStatusInformation( SlmProduct product )
	{
		reset( product );
	}
	
	public LicenseStatusInformation( String json )
	{
		try
		{
			// Bad JSON calls onReadJsonDataError, which resets to SlmProduct.None with NO_LICENSES
			// instead of throwing.
			setProperties( json );
		}
		catch( TokenException ignore )
		{
			// nothing
		}
	}
	
	private void reset( SlmProduct product )
	{
		clearProperties();
		status = LicenseStatus.NO_LICENSES;
		// trial is left unset here, so after the product constructor isTrial returns null.
		expirationDate = new Date();
		this.product = product;
	}
	
	@SuppressWarnings( "unchecked" )
	@Override
	protected void onSetProperties()
	{
		// A missing "product" entry gives an empty map, so Product falls back to SlmProduct.None's
		// id and resolves it through getById.
		Map map = getProperties( productKey );
		product = ( new Product( map ) ).getProduct();
		
		trial = getBoolean( trialKey, false );
		expirationDate = getDate( expirationDateKey, new Date() );
		status = getEnum( statusKey, LicenseStatus.class, LicenseStatus.NO_LICENSES );
	}
	
	@Override
	protected void onReadJsonDataError( TokenException e )
	{
		reset( SlmProduct.None );
	}
	
	public LicenseStatus getStatus()
	{
		return status;
	}
	
	public SlmProduct getProduct()
	{
		return product;
	}
	
	public Boolean isTrial()
	{
		return trial;
	}
	
	public Date getExpirationDate()
	{
		return expirationDate;
	}
	
	private static class Product extends JsonBasedObject
	{
		private static final String idKey = "id";
		private static final String nameKey = "name";
		
		private int id;
		private String name;
		private SlmProduct product;
		
		Product( Map map )
		{
			try
			{
				// The given map becomes this Product's property store.
				setProperties( map );
			}
			catch( TokenException ignore )
			{
				// nothing
			}
		}
		
		private void reset()
		{
			product = SlmProduct.None;
			id = SlmProduct.None.getId();
			name = SlmProduct.None.name();
		}
		
		@Override
		protected void onSetProperties()
		{
			// Only product is exposed; id and name are kept internally.
			id = getInt( idKey, SlmProduct.None.getId() );
			name = getString( nameKey, SlmProduct.None.name() );
			product = SlmProduct.getById( id );
		}
		
		@Override
		protected void onReadJsonDataError( TokenException e )
		{
			reset();
		}
		
		public SlmProduct getProduct()
		{
			return product;
		}
	}
}
