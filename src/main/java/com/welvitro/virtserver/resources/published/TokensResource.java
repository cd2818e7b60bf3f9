/*
 * Maps /api/tokens onto TokensService: creating a token delegates login with the submitted
 * credentials and request, and deleting one delegates logout with the caller's security context.
 */
package com.welvitro.virtserver.resources.published;

import com.welvitro.virtserver.gen.resource.published.api.TokensApiService;
import com.welvitro.virtserver.gen.resource.published.model.Credentials;
import com.welvitro.virtserver.security.authentication.RequiresAuthentication;
import com.welvitro.virtserver.service.TokensService;

import jakarta.inject.Inject;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.SecurityContext;

@Path("/api/tokens")
public class TokensResource implements TokensApiService {

	private final TokensService tokensService;

	@Inject
	public TokensResource(TokensService tokensService) {
		this.tokensService = tokensService;
	}

	@Override
	public Response createToken(Credentials credentials, SecurityContext securityContext,
								HttpServletRequest httpServletRequest) {
		return tokensService.login(credentials, httpServletRequest);
	}

	/**
	 * Requires an authenticated caller; that caller's security context is handed to logout.
	 */
	@RequiresAuthentication
	@Override
	public Response deleteToken(SecurityContext securityContext, HttpServletRequest httpServletRequest) {
		return tokensService.logout(securityContext, httpServletRequest);
	}
}
