package com.eviware.soapui.model.iface;

import com.eviware.soapui.model.ModelItem;

/**
 * A request that can be sent to an operation.
 */
public interface Request extends ModelItem {
	void addSubmitListener( SubmitListener listener );

	void removeSubmitListener( SubmitListener listener );

	/**
	 * A request that could not be sent.
	 */
	class SubmitException extends Exception {
		public SubmitException( String message ) {
			super( message );
		}
	}
}
