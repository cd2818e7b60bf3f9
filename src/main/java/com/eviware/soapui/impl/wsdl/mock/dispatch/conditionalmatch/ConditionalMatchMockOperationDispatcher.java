package com.eviware.soapui.impl.wsdl.mock.dispatch.conditionalmatch;

import com.eviware.soapui.config.ConditionalMatchModelConfig;
import com.eviware.soapui.config.PropertyConfig;
import com.eviware.soapui.config.RESTMockActionConfig;
import com.eviware.soapui.impl.support.AbstractMockOperation;
import com.eviware.soapui.impl.wsdl.mock.dispatch.AbstractMockOperationDispatcher;
import com.eviware.soapui.impl.wsdl.mock.dispatch.ParameterDispatcherContext;
import com.eviware.soapui.impl.wsdl.mock.dispatch.ParameterOperation;
import com.eviware.soapui.impl.wsdl.mock.dispatch.ParameterRule;
import com.eviware.soapui.impl.wsdl.mock.dispatch.ParameterRuleEngine;
import com.eviware.soapui.impl.wsdl.mock.dispatch.ParameterType;
import com.eviware.soapui.model.mock.GenericMockRequest;
import com.eviware.soapui.model.mock.GenericMockResponse;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResult;

/**
 * Conditional match (style QUERY_MATCH) of a REST action: its matches are tried in order; the
 * first whose query, header and body conditions all hold for the request names the response.
 * A body item's name selects the value as described in ParameterDispatcherContext. When none matches, the
 * operation's default response is used.
 */
public class ConditionalMatchMockOperationDispatcher extends AbstractMockOperationDispatcher
		implements AbstractMockOperation.ParameterRuleEngineHolder {
	private final AbstractMockOperation<?, ?> operation;

	public ConditionalMatchMockOperationDispatcher(AbstractMockOperation<?, ?> operation) {
		super((MockOperation) operation);
		this.operation = operation;
	}

	/**
	 * Built from the config on every call, so edits of the matches apply to the next request.
	 */
	public ParameterRuleEngine getParameterRuleEngine() {
		ParameterRuleEngine engine = new ParameterRuleEngine();
		if (!(operation.getConfig() instanceof RESTMockActionConfig)) {
			return engine;
		}
		for (ConditionalMatchModelConfig match : ((RESTMockActionConfig) operation.getConfig()).getConditionalMatchList()) {
			ParameterRule rule = engine.addRule(match.getName());
			rule.setReturnResponseName(match.getResponse());
			for (PropertyConfig item : match.getQueryList()) {
				rule.addCondition(ParameterType.QUERY, item.getName(), item.getValue(), ParameterOperation.EQUALS);
			}
			for (PropertyConfig item : match.getHeaderList()) {
				rule.addCondition(ParameterType.HEADER, item.getName(), item.getValue(), ParameterOperation.EQUALS);
			}
			for (PropertyConfig item : match.getBodyItemList()) {
				rule.addCondition(ParameterType.BODY, item.getName(), item.getValue(), ParameterOperation.EQUALS);
			}
		}
		return engine;
	}

	public GenericMockResponse selectMockResponse(GenericMockRequest request, MockResult result) {
		ParameterRule rule = getParameterRuleEngine().findMatchingRule(new ParameterDispatcherContext(request));
		if (rule == null || rule.getReturnResponseName() == null) {
			return getDefaultResponse();
		}
		GenericMockResponse response = (GenericMockResponse) operation.getMockResponseByName(rule.getReturnResponseName());
		return response != null ? response : getDefaultResponse();
	}
}
