/*
 * Maps the raw Client request header to a client kind, and that kind to the token client whose
 * token row the authentication code uses.
 */
package com.welvitro.virtserver.security;

import com.welvitro.virtserver.db.tokens.TokenClient;

public enum ClientHeader {
	UNKNOWN("Unknown"),
	SERVICEV_AUTO("ServiceVAuto"),
	SERVICEV("ServiceV"),
	WEB("Web"),
	WEB_AUTO("WebAuto"),
	CLI("CLI"),
	OLD_CLIENT("OldVersion")
	;

	private String value;

	ClientHeader(String value) {
		this.value = value;
	}

	public String getValue(){
		return value;
	}

	/**
	 * Order matters because some tests use prefixes and some need exact text. "WebAuto x" matches
	 * WEB_AUTO, but WEB and SERVICEV need the exact text, so "Web 2" falls through to UNKNOWN. A
	 * null header throws NullPointerException.
	 */
	public static ClientHeader from(String clientHeader){
		if (clientHeader.startsWith(CLI.getValue())){
			return CLI;
		}
		if (clientHeader.startsWith(WEB_AUTO.getValue())){
			return WEB_AUTO;
		}
		if (clientHeader.equals(WEB.getValue())){
			return WEB;
		}
		if (clientHeader.startsWith(SERVICEV_AUTO.getValue())){
			return SERVICEV_AUTO;
		}
		if (clientHeader.equals(SERVICEV.getValue())){
			return SERVICEV;
		}
		if (clientHeader.startsWith(OLD_CLIENT.getValue())){
			return OLD_CLIENT;
		}
		return UNKNOWN;
	}

	/**
	 * Each auto variant shares the token client of its interactive counterpart, and OLD_CLIENT and
	 * UNKNOWN both fall to CUSTOM_CLIENT.
	 */
	public static TokenClient convert(ClientHeader clientHeader){
		switch (clientHeader){
			case SERVICEV_AUTO:
			case SERVICEV:
				return TokenClient.SERVICEV;
			case WEB:
			case WEB_AUTO:
				return TokenClient.WEB;
			case CLI:
				return TokenClient.CLI;
			default:
				return TokenClient.CUSTOM_CLIENT ;
		}
	}
}
