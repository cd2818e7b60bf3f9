/*
 * Adds per-protocol analytics to the toolbar send action by overriding the run-action tracking
 * hook. Each request is classified as REST, SOAP, XML or GraphQL, and an ApiSendRequestEvent
 * carrying that label is tracked.
 */
package com.welvitro.ready.apis.toolbar;

import com.eviware.soapui.impl.graphql.GraphQLRequest;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rpc.XmlRpcRequest;
import com.eviware.soapui.impl.wsdl.WsdlRequest;
import com.eviware.soapui.model.ModelItem;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.events.toolbar.ApiSendRequestEvent;

public class SendRequestFromToolbarAction extends SendRequestAction {

    @Override
    protected void trackRunActionAnalytics(ModelItem item) {
        // The first matching type decides the label, and a request of any other type is sent
        // without an analytics event.
        if (item instanceof RestRequest) {
            Analytics.getAnalyticsManager().trackEvent(new ApiSendRequestEvent("REST"));
        } else if (item instanceof WsdlRequest) {
            Analytics.getAnalyticsManager().trackEvent(new ApiSendRequestEvent("SOAP"));
        } else if (item instanceof XmlRpcRequest) {
            Analytics.getAnalyticsManager().trackEvent(new ApiSendRequestEvent("XML"));
        } else if (item instanceof GraphQLRequest) {
            Analytics.getAnalyticsManager().trackEvent(new ApiSendRequestEvent("GraphQL"));
        }
    }
}
