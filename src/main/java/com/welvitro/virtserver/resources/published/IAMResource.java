/*
 * Serves GET /api/iam, telling clients which authentication method the server uses and the
 * settings they need for it, as read from the server configuration.
 */
package com.welvitro.virtserver.resources.published;

import com.google.inject.Inject;
import com.welvitro.virtserver.config.VirtServerConfigurationContainer;
import com.welvitro.virtserver.gen.resource.published.api.IamApiService;
import com.welvitro.virtserver.gen.resource.published.model.AuthDetails;
import com.welvitro.virtserver.resources.SvpServerResponse;
import com.welvitro.virtserver.resources.json.JsonOutput;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

import org.apache.logging.log4j.util.Strings;

@Path("/api/iam")
public class IAMResource implements IamApiService {
	private final VirtServerConfigurationContainer configuration;

	@Inject
	public IAMResource(VirtServerConfigurationContainer configuration) {
		this.configuration = configuration;
	}

	@Override
	public Response iamGet(SecurityContext securityContext, HttpServletRequest httpServletRequest) {
		AuthDetails authDetails = new AuthDetails();

		// OIDC takes precedence: when it is enabled, LDAP settings are ignored even if present.
		if(configuration.isOidcEnabled()) {
			authDetails.setConnectionType("oidc");
			authDetails.setClientId(configuration.getOidcClientId());
			authDetails.setProviderUrl(configuration.getOidcProviderUrl());
			authDetails.setTokenRevocationUrl(configuration.getOidcTokenRevocationUrl());
			authDetails.setIdpSignOutUrl(configuration.getOidcIdpSignOutUrl());
		} else if (Strings.isNotBlank(configuration.getLdapProviderUrl())) {
			authDetails.setConnectionType("ldap");
			authDetails.setProviderUrl(configuration.getLdapProviderUrl());
			authDetails.setDomainName(configuration.getLdapDomain());
		} else {
			authDetails.setConnectionType("builtin");
		}

		// The details are serialized with JsonOutput and returned as an OK JSON response.
		return SvpServerResponse.jsonOK(JsonOutput.output(authDetails));
	}
}
