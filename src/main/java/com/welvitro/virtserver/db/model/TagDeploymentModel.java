/*
 * Immutable record pairing a deployment id with a tag name.
 */
package com.welvitro.virtserver.db.model;

public record TagDeploymentModel(String deploymentId, String tagName) {
}
