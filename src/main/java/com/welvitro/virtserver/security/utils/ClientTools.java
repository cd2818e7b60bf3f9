/*
 * Helpers for the login endpoints. They read the "Client" header into a ClientHeader and map it to
 * a login source for analytics. They also decide whether an event should be tracked and extract
 * credentials from old-style tokens. The static messages bundle supplies the bad-request text.
 */
package com.welvitro.virtserver.security.utils;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.events.editor.virtserver.VirtServerLoginEvent;
import com.welvitro.virtserver.resources.model.VirtServerLoginSource;
import com.welvitro.virtserver.security.ClientHeader;
import com.welvitro.virtserver.security.exceptions.BadRequestException;

public class ClientTools {

    private static final MessageSupport messages = MessageSupport.getMessages( ClientTools.class );

    public static final String AUTH_OPTION_HEADER_KEY = "Client";

    public static final String SUCCESSFUL_LOGIN_PARAMETER = "Successful";
    public static final String LOCKED_LOGIN_PARAMETER = "Locked";
    public static final String FAILED_LOGIN_PARAMETER = "Failed";

    /**
     * WEB_AUTO and SERVICEV_AUTO map to the same sources as their manual counterparts. Any other
     * header value yields null.
     */
    public static VirtServerLoginSource fromHeader(ClientHeader clientHeader) {
        switch (clientHeader) {
            case CLI:
                return VirtServerLoginSource.CLI;
            case WEB:
            case WEB_AUTO:
                return VirtServerLoginSource.WEB;
            case SERVICEV:
            case SERVICEV_AUTO:
                return VirtServerLoginSource.SERVICE_V;
            case OLD_CLIENT:
                return VirtServerLoginSource.OLD_VERSIONS;
            default:
                return null;
        }
    }

    /**
     * Automatic variants are excluded so background re-logins do not count as user logins.
     */
    public static boolean needAnalitics(ClientHeader clientHeader) {
        switch (clientHeader) {
            case WEB_AUTO:
            case SERVICEV_AUTO:
                return false;
            default:
                return true;
        }
    }

    /**
     * An absent or blank header is treated as an old client only when compatibility mode is on.
     * Otherwise the request is rejected as bad. A present value is parsed by ClientHeader.from.
     */
    public static ClientHeader getClientHeader(boolean isOldVersionsCompatibility, String clientHeaderKey)
            throws BadRequestException {
        ClientHeader clientHeader = ClientHeader.OLD_CLIENT;
        if (StringUtils.hasContent(clientHeaderKey)) {
            clientHeader = ClientHeader.from(clientHeaderKey);
        } else if (!isOldVersionsCompatibility) {
            throw new BadRequestException(messages.get("ClientTools.Bad.Request.Error"));
        }
        return clientHeader;
    }

    /**
     * A Basic value is split into login and password, and may be null when it has no colon. Any
     * other value is taken whole as the password of a fixed "defaultUser" login.
     */
    public static BasicCredentials getOldBasicModeCredentials(String token) {
        BasicCredentials result;
        if (BasicAuthorizationTools.isBasicToken(token)) {
            result = BasicAuthorizationTools.getCredentials(token);
        } else {
            result = new BasicCredentials("defaultUser", token);
        }
        return result;
    }

    /**
     * Events are sent only for manual logins from current clients. Either flag being true
     * suppresses tracking.
     */
    public static void sendVirtServerLoginResultAnalytics(String parameter, boolean autoRequest, boolean isOldClient) {
        if (autoRequest) return;
        if (isOldClient) return;
        Analytics.getAnalyticsManager().trackEvent(new VirtServerLoginEvent(parameter));
    }
}
