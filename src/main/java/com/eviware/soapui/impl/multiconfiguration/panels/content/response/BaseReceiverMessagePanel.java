/*
 * Lays out the panel for one received message: a padded outer box holding a bordered root panel,
 * with a metadata area on top and a padded content area below. The constructor builds only this
 * empty frame. Subclasses fill it by calling fillMessageArea, which runs their three hooks in a
 * fixed order around adding the "Data" title. initMessageArea is a helper for creating a read-only
 * JSON text area, and release drops that area.
 */
package com.eviware.soapui.impl.multiconfiguration.panels.content.response;

import com.eviware.soapui.impl.multiconfiguration.MessageType;
import com.eviware.soapui.impl.multiconfiguration.panels.kafka.publish.CollapsableMessagePanel;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.xml.SyntaxEditorUtil;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.LabelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

public abstract class BaseReceiverMessagePanel extends JPanel implements Releasable
{
	/**
	 * One-pixel line borders in the default and the selected colour, shared by all instances.
	 */
	protected static final Border externalBorder = BorderFactory.createLineBorder( GlobalStyles.Borders.DEFAULT_COLOR,
			1 );

	protected static final Border externalSelectedBorder = BorderFactory.createLineBorder(
			GlobalStyles.Borders.SELECTED_COLOR, 1 );

	protected final MessageType messageType;
	protected JPanel rootPanel;
	protected RSyntaxTextArea messageArea;
	protected JPanel dataHeader;
	protected CollapsableMessagePanel collapsableMessagePanel;
	protected JPanel messageContentPanel;
	protected JPanel metadataPanel;

	/**
	 * buildLayout runs here, before any subclass fields are set, and it uses only this class's
	 * fields.
	 */
	public BaseReceiverMessagePanel(MessageType messageType )
	{
		this.messageType = messageType;
		buildLayout();
	}

	private void buildLayout()
	{
		setLayout(new BoxLayout( this, BoxLayout.Y_AXIS ) );

		setBorder(
				BorderFactory.createEmptyBorder( GlobalStyles.Gap.BASE_AND_HALF, GlobalStyles.Gap.BASE_AND_HALF,
						GlobalStyles.Gap.BASE_AND_HALF, GlobalStyles.Gap.BASE_AND_HALF ) );

		rootPanel = new JPanel( new BorderLayout() );
		// This padding is applied only to the content area; the root panel gets the line border
		// instead.
		final Border emptyBorder = BorderFactory
				.createEmptyBorder( GlobalStyles.Gap.BASE, GlobalStyles.Gap.BASE, GlobalStyles.Gap.BASE,
						GlobalStyles.Gap.BASE );
		rootPanel.setBorder( externalBorder );

		metadataPanel = new JPanel();
		metadataPanel.setLayout( new BoxLayout( metadataPanel, BoxLayout.Y_AXIS ) );

		messageContentPanel = new JPanel();
		messageContentPanel.setLayout( new BoxLayout( messageContentPanel, BoxLayout.Y_AXIS ) );
		messageContentPanel.setBorder( emptyBorder );

		rootPanel.add( metadataPanel, BorderLayout.NORTH );
		rootPanel.add( messageContentPanel, BorderLayout.CENTER );

		add( rootPanel );
	}

	protected void fillMessageArea()
	{
		// This hook runs first, so anything it adds to the metadata panel is stacked above the
		// "Data" title added next.
		buildCollapsableMetadataTablePanel();

		metadataPanel.add( buildMessageSectionTitlePanel() );

		// Both of these hooks run after the title is added, the control first and then the
		// content.
		initializeMessageControl();
		setMessagePanelContent();
	}

	protected JPanel buildMessageSectionTitlePanel()
	{
		dataHeader = new JPanel( new BorderLayout() );
		// The height is fixed at 30, and the width keeps whatever the preferred width is at this
		// point.
		dataHeader.setPreferredSize( new Dimension( dataHeader.getPreferredSize().width, 30 ) );
		dataHeader.setBackground( GlobalStyles.Table.HEADER_BACKGROUND_COLOR );

		final Border emptyBorder = BorderFactory.createEmptyBorder( 0, 12, 0, 0 );
		final MatteBorder bottomMatte = BorderFactory.createMatteBorder( 0, 0, 1, 0, GlobalStyles.Borders.DEFAULT_COLOR );
		// The matte border is the outer one, so the bottom line spans the full width while the
		// title is indented 12 pixels inside it.
		dataHeader.setBorder( BorderFactory.createCompoundBorder( bottomMatte, emptyBorder ) );

		final JLabel dateHeaderTitle = LabelFactory.createControlHeader( "Data" );
		dateHeaderTitle.setVerticalAlignment( JLabel.CENTER );
		dataHeader.add( dateHeaderTitle, BorderLayout.WEST );

		return dataHeader;
	}

	protected void initMessageArea()
	{
		// This class never calls it; messageArea stays null until a subclass does.
		messageArea = SyntaxEditorUtil.createDefaultJsonSyntaxTextArea();
		messageArea.setBorder( BorderFactory.createEmptyBorder() );
		messageArea.setHighlightCurrentLine( false );
		messageArea.setEditable( false );
	}

	protected abstract void buildCollapsableMetadataTablePanel();

	protected abstract void initializeMessageControl();

	protected abstract void setMessagePanelContent();

	@Override
	public void release()
	{
		// Only the text area reference is cleared; the panels and their contents stay in place.
		messageArea = null;
	}
}
