/*
 * Converts the published ActivationInfo request model into the SlmActivationInfo used by the
 * license service, copying access key, server, client id and client secret field for field.
 */
package com.welvitro.virtserver.resources.model;

import com.welvitro.readyapi.license.models.SlmActivationInfo;
import com.welvitro.virtserver.gen.resource.published.model.ActivationInfo;

public class LicenseDetailsFactory {

    public static SlmActivationInfo convertSlmActivationInfo(ActivationInfo activationInfo) {
        return new SlmActivationInfo()
                .accessKey(activationInfo.getAccessKey())
                .server(activationInfo.getServer())
                .clientId(activationInfo.getClientId())
                .clientSecret(activationInfo.getClientSecret());
    }
}
