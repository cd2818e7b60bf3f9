/*
 * Creates remote TCP virt items. canHandle defers to VirtItemHelper.isTcpVirt, and
 * getRemoteVirtItemFor builds a RemoteTcpVirtItem, calls init on it and returns it. Any state it
 * cannot handle makes it throw a RuntimeException naming the virt type.
 */
package com.welvitro.servicev.core.provider;

import com.welvitro.servicev.core.VirtItemHelper;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.virt.RemoteVirtItem;
import com.welvitro.servicev.core.virt.custom.RemoteTcpVirtItem;

public class TcpRemoteVirtItemProvider implements RemoteVirtItemProvider
{

	@Override
	public boolean canHandle( RemoteVirtState state )
	{
		return VirtItemHelper.isTcpVirt( state );
	}

	@Override
	public RemoteVirtItem getRemoteVirtItemFor( RemoteVirtState state, String deploymentId, String serverName, String serverUrl )
	{
		if( canHandle( state ) )
		{
			RemoteVirtItem virtItem = new RemoteTcpVirtItem( state, deploymentId, serverName, serverUrl );
			virtItem.init();
			return virtItem;
		}
		else
			throw new RuntimeException( "Unable to get RemoteVirtItem for " + state.getVirtType() );


	}
}
