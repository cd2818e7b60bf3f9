/*
 * Thrown for unknown deployment IDs; its parent class makes SvpServerResponse answer with 404.
 */
package com.welvitro.servicev.resources;

public class DeploymentNotFoundException extends ResourceNotFoundException {
}
