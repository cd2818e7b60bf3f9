package com.eviware.soapui.impl.actions;

import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.support.ModelItemNamer;
import com.eviware.soapui.support.UISupport;

/**
 * Adds REST services to a project.
 */
public class RestServiceBuilder {
    /**
     * Adds a REST service with no resources under the name (numbered when the project has an API
     * of that name); when show is set its panel is opened.
     */
    public AbstractRestService createEmptyService(WsdlProject project, String name, boolean show) {
        String serviceName = ModelItemNamer.createName(name, project.getInterfaceList(),
                ModelItemNamer.NumberSuffixStrategy.SUFFIX_WHEN_CONFLICT_FOUND);
        AbstractRestService service = (AbstractRestService) project.addNewInterface(serviceName, AbstractRestService.TYPE);
        if (show) {
            UISupport.selectAndShow(service);
        }
        return service;
    }
}
