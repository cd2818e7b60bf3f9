/*
 * Floating-license provider that plugs a customised HTTP licensing service into the protection
 * library. registerProvider takes the first connection config from the launcher config, keeps it
 * in a static field and registers this class with that config's name, address and credentials.
 * When a service is needed, createLicensingServiceImpl merges attributes and connects, showing a
 * progress dialog unless headless. The lazily built service adds a default port and posts the
 * server address on the event bus for each license request.
 */
package com.welvitro.ready.license.protection.floating;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.components.ProgressDialogWithResult;
import com.eviware.x.dialogs.Worker;
import com.eviware.x.dialogs.XProgressMonitor;
import com.jp.protection.pub.launch.LicensingServerConnectionConfig;
import com.jp.protection.pub.launch.ProtectionLauncherConfig;
import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingService;
import com.jp.protection.pub.pro.lserver.LicensingServiceProviderFactory;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.lserver.http.HttpLicensingService;
import com.jp.protection.pub.pro.lserver.http.HttpLicensingServiceProvider;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.RuntimeEnvironment;
import com.welvitro.ready.license.events.LicenseServerAddressMessage;

import dev.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ReadyHttpsLicensingServiceProvider extends HttpLicensingServiceProvider {

    private static final MessageSupport messages = MessageSupport.getMessages(ReadyHttpsLicensingServiceProvider.class);

    /**
     * Static, so it is shared by all instances and keeps its value between registerProvider calls.
     */
    private static LicensingServerConnectionConfig connectionConfig;

    private static final String portSeparator = ":";
    private static final String defaultPortSuffix = portSeparator + "443";

    public static void registerProvider(ProtectionLauncherConfig launcherConfig) {
        LicensingServerConnectionConfig[] configs = launcherConfig.getLicensingServerConnectionConfigs();
        // With null or empty configs this field keeps whatever an earlier call stored, and
        // registration proceeds with that value.
        if (configs != null && configs.length > 0) {
            connectionConfig = configs[0];
        }
        // Nothing is registered when no config has ever been supplied.
        if (connectionConfig == null) {
            return;
        }

        LicensingServiceProviderFactory.getInstance().registerProvider(
                connectionConfig.getName(),
                ReadyHttpsLicensingServiceProvider.class,
                connectionConfig.getAddress(),
                connectionConfig.getLogin(),
                connectionConfig.getPassword(),
                connectionConfig.isDefault()
        );
    }

    /**
     * Posts a LicenseServerAddressMessage with the address and requested product before
     * delegating, so listeners hear of the request even when the call then fails.
     */
    public static class ReadyLicensingServiceImpl extends HttpLicensingService {
        private String address;

        public ReadyLicensingServiceImpl(String address) {
            super(address);
            this.address = address;
        }

        @Override
        public LicensingServiceResult.LicenseResult getLicense(LicenseData.Request request, Map context) {
            EventBus.getEventBus().post(new LicenseServerAddressMessage(address, request.getProduct()));

            return super.getLicense(request, context);
        }
    }

    public HttpLicensingService getHttpLicensingService() {
        // Built once per provider and reused; fHttpLicensingService, fAddress and fAttributes are
        // inherited fields.
        if (fHttpLicensingService == null) {
            // Any colon in the address is taken as a port: "host" becomes "host:443", while
            // "host:8443" is used as given.
            final String address =
                    fAddress.indexOf(portSeparator)!=-1 ? fAddress : fAddress+defaultPortSuffix;
            fHttpLicensingService = new ReadyLicensingServiceImpl(address);
        }
        return fHttpLicensingService;
    }

    /**
     * Shared by the headless path and the progress dialog's worker.
     */
    private HttpLicensingService connectDirect(Map attributes) throws Exception {
        HttpLicensingService result = getHttpLicensingService();
        result.createLicensingService(attributes);
        return result;
    }

    private HttpLicensingService connectWithProgress(Map attributes) throws Exception {
        // Headless environments get no dialog and connect on the calling thread.
        if (RuntimeEnvironment.isHeadless()) {
            return connectDirect(attributes);
        }

        ProgressDialogWithResult dialog = new ProgressDialogWithResult(
                messages.get("ReadyHttpsLicensingServiceProvider.ConnectingToLicensingServer.Title"),
                messages.get("ReadyHttpsLicensingServiceProvider.ConnectingToLicensingServer.Label", fAddress),
                0,
                ""
        );

        dialog.run(new ConnectToLicensingServerWorker(attributes));
        // The worker hands back either the connected service or the exception it caught. An
        // exception is rethrown here, so the caller sees the original failure.
        Object result = dialog.getResult();

        if (result instanceof Exception) {
            throw (Exception) result;
        }

        return (HttpLicensingService) result;
    }

    protected LicensingService createLicensingServiceImpl(Map attributes) {
        try {
            if (StringUtils.noValue(fAddress)) {
                throw new IllegalStateException("Licensing Server address is not specified");
            }

            // Caller attributes are copied after fAttributes, so they win on equal keys, and the
            // copy leaves fAttributes unchanged.
            Map theAttributes = new HashMap();
            theAttributes.putAll(fAttributes);
            if (attributes != null) {
                theAttributes.putAll(attributes);
            }

            return connectWithProgress(theAttributes);
        } catch (Exception e) {
            throw new RuntimeException("Failed to create HTTPS service for floating license server.", e);
        }
    }

    /**
     * An inner class, so construct can reach the enclosing provider's connectDirect. It returns an
     * exception as its result instead of throwing it, for connectWithProgress to rethrow.
     */
    private class ConnectToLicensingServerWorker extends Worker.WorkerAdapter {
        private final Map attributes;

        public ConnectToLicensingServerWorker(Map attributes) {
            this.attributes = attributes;
        }

        public Object construct(XProgressMonitor monitor) {
            try {
                return connectDirect(attributes);
            } catch (Exception e) {
                return e;
            }
        }
    }
}
