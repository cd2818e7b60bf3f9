package com.eviware.soapui.model.support;

import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;

import java.util.Collection;
import java.util.UUID;

/**
 * Helpers for the model tree: ids, lookups by id and type checks.
 */
public final class ModelSupport {
	private ModelSupport() {
	}

	/**
	 * The project the item belongs to (the item itself for a project); null for an item outside a
	 * project.
	 */
	public static WsdlProject getModelItemProject( ModelItem modelItem ) {
		while( modelItem != null && !( modelItem instanceof WsdlProject ) ) {
			modelItem = modelItem.getParent();
		}
		return ( WsdlProject )modelItem;
	}

	public static String generateModelItemID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Gives the item and all items below it fresh ids, so a copy does not share ids with its
	 * original.
	 */
	public static void createNewIds( AbstractWsdlModelItem<?> modelItem ) {
		if( modelItem.getConfig() != null ) {
			modelItem.getConfig().setId( generateModelItemID() );
		}
		for( ModelItem child : modelItem.getChildren() ) {
			if( child instanceof AbstractWsdlModelItem ) {
				createNewIds( ( AbstractWsdlModelItem<?> )child );
			}
		}
	}

	/**
	 * The item with the given id among the items and everything below them, or null.
	 */
	public static ModelItem findModelItemById( Collection<? extends ModelItem> modelItems, String id ) {
		if( modelItems == null || id == null ) {
			return null;
		}
		for( ModelItem modelItem : modelItems ) {
			ModelItem found = findModelItemById( id, modelItem );
			if( found != null ) {
				return found;
			}
		}
		return null;
	}

	public static ModelItem findModelItemById( Collection<? extends ModelItem> modelItems, UUID id ) {
		return id == null ? null : findModelItemById( modelItems, id.toString() );
	}

	/**
	 * The item with the given id: the root itself or an item below it, or null.
	 */
	public static ModelItem findModelItemById( String id, ModelItem root ) {
		if( root == null || id == null ) {
			return null;
		}
		if( id.equals( root.getId() ) ) {
			return root;
		}
		return findModelItemById( root.getChildren(), id );
	}

	public static boolean isOneOf( Object object, Class<?>... classes ) {
		for( Class<?> clazz : classes ) {
			if( clazz.isInstance( object ) ) {
				return true;
			}
		}
		return false;
	}
}
