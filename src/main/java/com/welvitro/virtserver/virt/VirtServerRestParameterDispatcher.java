/*
 * Extends the parameter-based REST mock dispatcher so that access to service virtualization can
 * also come from a token validator, not only from the built-in user check. The nested factory
 * creates one dispatcher per mock operation. It passes each dispatcher the shared route-to-live
 * client pool, the shared response builder singletons and its own validator instance. This lets
 * the mock framework build dispatchers without knowing about the validator.
 */
package com.welvitro.virtserver.virt;

import com.eviware.soapui.impl.wsdl.mock.dispatch.MockOperationDispatchFactory;
import com.eviware.soapui.impl.wsdl.mock.dispatch.RestParameterDispatcher;
import com.eviware.soapui.impl.wsdl.mock.dispatch.route.to.live.RouteToLiveClientPool;
import com.eviware.soapui.impl.wsdl.mock.dispatch.route.to.live.impl.RouteToLiveClientPoolImpl;
import com.eviware.soapui.impl.wsdl.mock.dispatch.route.to.live.impl.RouteToLiveRestResponseBuilder;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.ready.LicenseCheckUtils;
import com.welvitro.virtserver.license.SwaggerHubTokenValidator;

public class VirtServerRestParameterDispatcher extends RestParameterDispatcher {

    private final SwaggerHubTokenValidator swaggerHubTokenValidator;

    protected VirtServerRestParameterDispatcher(MockOperation mockOperation, RouteToLiveClientPool clientPool,
                                                RouteToLiveRestResponseBuilder responsesBuilder, SwaggerHubTokenValidator swaggerHubTokenValidator) {
        super(mockOperation, clientPool, responsesBuilder);
        this.swaggerHubTokenValidator = swaggerHubTokenValidator;
    }

    /**
     * Access is granted when either check passes. The validator is called only when the user check
     * fails, because || short-circuits.
     */
    protected boolean hasServiceVAccess() {
        return LicenseCheckUtils.userHasAccessToServiceV() || swaggerHubTokenValidator.isValidLicensePresent();
    }

    public static class RestParamFactory implements MockOperationDispatchFactory {

        private final SwaggerHubTokenValidator swaggerHubTokenValidator;

        /**
         * This one validator instance is shared by every dispatcher the factory builds.
         */
        public RestParamFactory(SwaggerHubTokenValidator swaggerHubTokenValidator) {
            this.swaggerHubTokenValidator = swaggerHubTokenValidator;
        }

        @Override
        public VirtServerRestParameterDispatcher build(MockOperation mockOperation) {
            return new VirtServerRestParameterDispatcher(mockOperation, RouteToLiveClientPoolImpl.singleton(),
                    RouteToLiveRestResponseBuilder.singleton(), swaggerHubTokenValidator);
        }

        /**
         * The label under which this dispatch style is shown.
         */
        public String getDisplayName() {
            return "Parameter";
        }
    }
}
