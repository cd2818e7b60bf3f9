package com.welvitro.servicev.view;

import com.eviware.soapui.model.mock.MockOperation;
import com.welvitro.servicev.view.virt.inspectors.VirtOperationInspector;

/**
 * Makes the inspectors of the virtualization module.
 */
public interface ServiceVInspectorFactory {

    VirtOperationInspector createVirtOperationInspector(MockOperation operation);
}
