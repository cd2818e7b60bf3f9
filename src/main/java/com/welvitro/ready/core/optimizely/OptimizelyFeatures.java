package com.welvitro.ready.core.optimizely;

//this interface is to keep all of feature flag constants in one place
public interface OptimizelyFeatures {

	/**
	 * Values are feature keys passed to the Optimizely client, so they must match the keys in the
	 * loaded datafile.
	 */
	String PROTOCOL_AMF = "protocol-amf";

	String PAGE_ENDPOINTS_LEGACY = "page-endpoints-legacy";

	String IMPORT_ASYNC_API = "import_asyncapi";

	String MULTI_CONFIGURATION_REST_SUPPORT = "multiconfig_rest";

	String USE_THEME = "use_theme";

	String GRPC_SUPPORT = "grpc_support";

	String DATA_ASSERTION = "data_assertion";

}
