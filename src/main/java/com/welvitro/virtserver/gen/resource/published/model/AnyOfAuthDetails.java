/*
 * Empty interface with no methods; AuthDetails implements it as its common type.
 */
package com.welvitro.virtserver.gen.resource.published.model;

public interface AnyOfAuthDetails {

}
