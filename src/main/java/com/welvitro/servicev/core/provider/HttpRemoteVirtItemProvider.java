/*
 * Creates remote HTTP virt items for states that VirtItemHelper classifies as HTTP virts. Any
 * other state makes getRemoteVirtItemFor throw a RuntimeException naming the state's virt type.
 */
package com.welvitro.servicev.core.provider;

import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.welvitro.servicev.core.VirtItemHelper;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.virt.http.RemoteHttpVirtItem;

public class HttpRemoteVirtItemProvider implements RemoteVirtItemProvider
{

	@Override
	public boolean canHandle( RemoteVirtState state )
	{
		return VirtItemHelper.isHttpVirt( state );
	}

	@Override
	public RemoteHttpVirtItem getRemoteVirtItemFor( RemoteVirtState state, String deploymentId, String serverName, String serverUrl )
	{
		if( canHandle( state ) )
		{
			// The item gets the /virt.svg icon in its default state, and init runs before the item
			// is returned, so callers receive an initialised item.
			RemoteHttpVirtItem virtItem = new RemoteHttpVirtItem( state, deploymentId, serverName, serverUrl,
					VirtItemHelper.isSoapVirt( state ) ? SVGCollectionManager.getOrCreateImage( "/virt.svg", SVGIconState.DEFAULT ) : SVGCollectionManager.getOrCreateImage( "/virt.svg", SVGIconState.DEFAULT ) );
			virtItem.init();
			return virtItem;
		}
		else
			throw new RuntimeException( "Unable to get RemoteVirtItem for " + state.getVirtType() );


	}
}
