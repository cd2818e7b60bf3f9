/*
 * Base for not-found errors, which SvpServerResponse answers with status 404.
 */
package com.welvitro.servicev.resources;

public class ResourceNotFoundException extends Exception {
}
