/*
 * Builds the tabbed dialog for adding or editing a service endpoint by handing the endpoint data
 * to a new dialog model whose tabs supply the content. The content pane puts the tab pane above
 * the bottom button row and is sized to fit the widest and tallest tab.
 */
package com.welvitro.soapui.ui.environment.endpoint;

import com.welvitro.soapui.ui.dialogs.tabbed.TabbedDialog;
import com.welvitro.soapui.ui.dialogs.tabbed.TabbedDialogModel;

import java.awt.Dimension;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class AddAndEditEndpointDialog extends TabbedDialog
{
	public AddAndEditEndpointDialog( ServiceEndpointData serviceEndpointData )
	{
		super( new AddAndEditEndpointDialogModel( serviceEndpointData ) );
		enableTabs();
		tabbedPane.setSelectedIndex( 0 );
	}

	@Override
	protected void load()
	{
	}

	@Override
	protected JPanel buildContentPane()
	{
		JPanel contentPane = new JPanel( new MigLayout( "wrap, novisualpadding", "19[grow,fill]19",
				"18[grow,fill]12[]11" ) );
		Dimension contentPanelSize = getContentDimension();
		contentPane.setMinimumSize( contentPanelSize );
		contentPane.setPreferredSize( contentPanelSize );

		contentPane.add( buildTabbedPane() );
		contentPane.add( buildBottomButtonsPanel() );

		return contentPane;
	}

	private Dimension getContentDimension()
	{
		int width = 0;
		int height = 0;
		// Width and height are maxima taken separately, so tabs of 400x300 and 350x420 give
		// 400x420; with no tabs the result is 0x0. Every tab must be a BaseEndpointTab, or the
		// cast fails.
		for( TabbedDialogModel.Tab tab : model.getTabsModel() )
		{
			Dimension dimension = ( ( BaseEndpointTab )tab ).getTabDimension();
			if( dimension.width > width )
			{
				width = dimension.width;
			}
			if( dimension.height > height )
			{
				height = dimension.height;
			}
		}
		return new Dimension( width, height );
	}
}
