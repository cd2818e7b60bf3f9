/*
 * Collapsible container that puts a clickable "Metadata" header bar above a supplied content panel
 * and shows or hides that content when the header is clicked. The title sits on the left of the
 * header and an expand/collapse icon on the right, and refresh redraws both from two flags,
 * expanded and hovered. Header clicks flip expanded through toggle, while hover changes arrive
 * through setHovered. Other code can add its own mouse listener to the header and recolor its
 * background, which is how the subscribe view hooks selection into it.
 */
package com.eviware.soapui.impl.multiconfiguration.panels.kafka.publish;

import com.eviware.soapui.impl.multiconfiguration.panels.MultiConfigurationTestStepDesktopPanel;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.Hoverable;
import com.welvitro.soapui.ui.components.LabelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class CollapsableMessagePanel extends JPanel implements Hoverable {
    private static final Icon collapseIconDefault = UISupport.createImageIcon( "/collapse_icon_default.svg" );
    private static final Icon collapseIconHover = UISupport.createImageIcon( "/collapse_icon_hover.svg" );
    private static final Icon expandIconDefault = UISupport.createImageIcon( "/expand_icon_default.svg" );
    private static final Icon expandIconHover = UISupport.createImageIcon( "/expand_icon_hover.svg" );

    private static final Color titleColor = GlobalStyles.KafkaMessagePanel.MESSAGE_TITLE_COLOR;
    private static final Color hoveredTitleColor = GlobalStyles.KafkaMessagePanel.HOVERED_MESSAGE_TITLE_COLOR;

    private final JPanel contentPanel;

    private JLabel iconLabel;
    /**
     * Starts true only because the constructor calls toggle once at the end, so every new panel is
     * shown collapsed.
     */
    private boolean expanded = true;
    private boolean hovered;

    private JLabel titleLabel;
    private javax.swing.JPanel headerPanel;
    private static final String metadataTitle = "Metadata";

    /**
     * A 1-pixel bottom divider in the default border color, wrapped around 12 pixels of left
     * padding and 8 pixels of right padding for the title and icon.
     */
    private Border createBorder() {
        Border border = BorderFactory.createEmptyBorder( 0, 12, 0, 8 );

        return BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder( 0, 0, 1, 0, GlobalStyles.Borders.DEFAULT_COLOR ),
                border
        );
    }

    private JPanel createHeaderPanel() {
        headerPanel = new JPanel( new BorderLayout() );
        headerPanel.setBorder( createBorder() );
        // Keeps the width the layout computes but pins the header height to 30 pixels.
        headerPanel.setPreferredSize( new Dimension( headerPanel.getPreferredSize().width, 30 ) );
        headerPanel.setBackground( GlobalStyles.Table.HEADER_BACKGROUND_COLOR );

        titleLabel = LabelFactory.createControlHeader( metadataTitle );
        titleLabel.setForeground( titleColor );
        headerPanel.add( titleLabel, BorderLayout.WEST );

        iconLabel = new JLabel();
        // Runs while expanded is still true, so the collapse icon is set first and the
        // constructor's toggle then swaps it.
        updateIcon();
        headerPanel.add( iconLabel, BorderLayout.EAST );

        headerPanel.addMouseListener( new MouseAdapter() {
            @Override
            public void mouseClicked( MouseEvent e ) {
                toggle();
            }
        } );
        // The hover listener receives this panel rather than the header, so hover state and
        // repaints go through setHovered here.
        headerPanel.addMouseListener( new HoverMouseListener( this ) );

        return headerPanel;
    }

    public CollapsableMessagePanel( JPanel contentPanel ) {
        setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
        this.contentPanel = contentPanel;

        setBorder( BorderFactory.createEmptyBorder() );
        add( createHeaderPanel() );
        add( contentPanel );

        // Must come after createHeaderPanel, because refresh reads titleLabel and iconLabel; it
        // flips expanded from true to false and hides the content.
        toggle();
    }

    public void addSelectionListener( MultiConfigurationTestStepDesktopPanel.MessageSelectionListener listener ) {
        // The listener goes on the header only, so a selection click there also fires the header's
        // own click listener and toggles the panel.
        headerPanel.addMouseListener( listener );
    }

    public void setTitleBackgroundColor( Color color ) {
        headerPanel.setBackground( color );
    }

    private void toggle() {
        expanded = !expanded;
        contentPanel.setVisible( expanded );
        refresh();
    }

    public boolean isHovered() {
        return hovered;
    }

    @Override
    public void setHovered( boolean hovered ) {
        this.hovered = hovered;
        refresh();
    }

    private void refresh() {
        updateIcon();
        updateTitleColor();
        // Needed because showing or hiding the content changes this panel's preferred height in
        // its vertical BoxLayout.
        revalidate();
        repaint();
    }

    private void updateTitleColor() {
        titleLabel.setForeground( hovered ? hoveredTitleColor : titleColor );
    }

    /**
     * Four icons cover the two states: expanded shows a collapse icon and collapsed shows an
     * expand icon, each with a hover variant.
     */
    private void updateIcon() {
        if( expanded ) {
            iconLabel.setIcon( hovered ? collapseIconHover : collapseIconDefault );
        } else {
            iconLabel.setIcon( hovered ? expandIconHover : expandIconDefault );
        }
    }
}
