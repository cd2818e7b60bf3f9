/*
 * Turns classpath SVG resources into Swing icons, drawing each one once and caching it under its
 * path and state, so later requests for the same pair get the same Icon. getOrCreateImage is the
 * entry point, and createImage loads the document, draws it at its own size and tints the drawn
 * pixels when the state has a colour.
 */
package com.eviware.soapui.support.svg;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.github.weisj.jsvg.SVGDocument;
import com.github.weisj.jsvg.attributes.ViewBox;
import com.github.weisj.jsvg.geometry.size.FloatSize;
import com.github.weisj.jsvg.parser.SVGLoader;

/**
 * Loads SVG icons from the classpath and keeps one image per icon name and state. An icon that is
 * missing or cannot be read is a blank placeholder of the default size.
 */
public class SVGCollectionManager
{
	private static final Logger log = LoggerFactory.getLogger( SVGCollectionManager.class );
	private static final int DEFAULT_SIZE = 16;
	private static final Map<String, Icon> icons = new ConcurrentHashMap<>();

	public static Icon getOrCreateImage( String path, SVGIconState state )
	{
		// The key joins path and state, so "/a.svg" with FAILED gives "/a.svg#FAILED".
		// computeIfAbsent creates each key's icon once and caches placeholders too, so a missing
		// resource is not looked up again.
		return icons.computeIfAbsent( path + "#" + state, key -> createImage( path, state ) );
	}

	private static Icon createImage( String path, SVGIconState state )
	{
		URL url = SVGCollectionManager.class.getResource( path );
		SVGDocument document = url == null ? null : new SVGLoader().load( url );
		if( document == null )
		{
			log.warn( "SVG icon [" + path + "] not found, using a blank placeholder" );
			return new ImageIcon( new BufferedImage( DEFAULT_SIZE, DEFAULT_SIZE, BufferedImage.TYPE_INT_ARGB ) );
		}

		FloatSize size = document.size();
		// The size is rounded and kept at least 1 pixel, because BufferedImage rejects a zero
		// width or height; a 15.6 x 0.3 document gives a 16 x 1 image.
		int width = Math.max( 1, Math.round( size.width ) );
		int height = Math.max( 1, Math.round( size.height ) );
		BufferedImage image = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
		Graphics2D g = image.createGraphics();
		try
		{
			g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
			document.render( null, g, new ViewBox( 0, 0, width, height ) );
			if( state.getTint() != null )
			{
				// SrcAtop paints the tint only where the icon already has alpha, so the shape is
				// recoloured and transparent pixels stay transparent.
				g.setComposite( AlphaComposite.SrcAtop );
				g.setColor( state.getTint() );
				g.fillRect( 0, 0, width, height );
			}
		}
		finally
		{
			g.dispose();
		}
		return new ImageIcon( image );
	}
}
