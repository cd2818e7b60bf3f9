/*
 * Creates remote items for states that VirtItemHelper classifies as JMS virts, and throws a
 * RuntimeException naming the virt type for any other state.
 */
package com.welvitro.servicev.core.provider;

import com.eviware.soapui.support.svg.SVGCollectionManager;
import com.eviware.soapui.support.svg.SVGIconState;
import com.welvitro.servicev.core.VirtItemHelper;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.virt.RemoteVirtItem;
import com.welvitro.servicev.core.virt.custom.RemoteCustomVirtItem;

public class JmsRemoteVirtItemProvider implements RemoteVirtItemProvider
{

	@Override
	public boolean canHandle( RemoteVirtState state )
	{
		return VirtItemHelper.isJmsVirt( state );
	}

	@Override
	public RemoteVirtItem getRemoteVirtItemFor( RemoteVirtState state, String deploymentId, String serverName, String serverUrl )
	{
		if( canHandle( state ) )
		{
			// JMS states are served by the generic RemoteCustomVirtItem with the default /virt.svg
			// icon, not by a dedicated item type like the JDBC and TCP providers use. The item is
			// initialised before it is returned.
			RemoteVirtItem virtItem = new RemoteCustomVirtItem( state, deploymentId, serverName, serverUrl,
					SVGCollectionManager.getOrCreateImage( "/virt.svg", SVGIconState.DEFAULT ) );
			virtItem.init();
			return virtItem;
		}
		else
			throw new RuntimeException( "Unable to get RemoteVirtItem for " + state.getVirtType() );


	}
}
