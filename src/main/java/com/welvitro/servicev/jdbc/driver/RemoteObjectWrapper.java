/*
 * Wraps one int object id in a Serializable value whose id never changes after construction.
 */
package com.welvitro.servicev.jdbc.driver;

import java.io.Serializable;

public class RemoteObjectWrapper implements Serializable
{
    /**
     * Any int is accepted as given, including zero and negatives.
     */
    final private int objectId;

    public RemoteObjectWrapper(int objectId)
    {
        this.objectId = objectId;
    }

    public int getObjectId()
    {
        return objectId;
    }
}
