package com.eviware.soapui.support.icons;

import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Path of an icon resource of the current theme. The image is loaded from the class path the first
 * time it is needed; a resource that is missing or unreadable paints nothing and has no size.
 */
public class ImagePath implements Icon {
	private final String path;
	private Icon icon;

	private ImagePath( String path ) {
		this.path = path;
	}

	public static ImagePath themed( String path ) {
		return new ImagePath( path );
	}

	public String getPath() {
		return path;
	}

	private Icon icon() {
		if( icon == null ) {
			URL url = ImagePath.class.getResource( path );
			ImageIcon image = url == null ? null : new ImageIcon( url );
			icon = image == null || image.getIconWidth() < 0 ? new ImageIcon() : image;
		}
		return icon;
	}

	@Override
	public void paintIcon( Component c, Graphics g, int x, int y ) {
		if( icon().getIconWidth() > 0 )
			icon().paintIcon( c, g, x, y );
	}

	@Override
	public int getIconWidth() {
		return Math.max( icon().getIconWidth(), 0 );
	}

	@Override
	public int getIconHeight() {
		return Math.max( icon().getIconHeight(), 0 );
	}
}
