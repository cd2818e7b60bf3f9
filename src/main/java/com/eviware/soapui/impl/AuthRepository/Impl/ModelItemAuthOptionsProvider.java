/*
 * Lists the auth profiles a model item can choose by climbing to its project and asking that
 * project's repository. The project is looked up again on each call and never cached.
 */
package com.eviware.soapui.impl.AuthRepository.Impl;

import com.eviware.soapui.impl.AuthRepository.AuthOptionsProvider;
import com.eviware.soapui.impl.AuthRepository.AuthRepository;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The auth profiles of the project a model item belongs to; none when the project has no auth
 * repository.
 */
public class ModelItemAuthOptionsProvider implements AuthOptionsProvider {
    private final ModelItem modelItem;

    public ModelItemAuthOptionsProvider(ModelItem modelItem) {
        this.modelItem = modelItem;
    }

    @Override
    public List<String> getAuthProfileNames() {
        ModelItem project = modelItem;
        // Follows parent links until it reaches a WsdlProject; an item with no such ancestor ends
        // at null and gets an empty list.
        while (project != null && !(project instanceof WsdlProject)) {
            project = project.getParent();
        }
        AuthRepository repository = project == null ? null : ((WsdlProject) project).getAuthRepository();
        // The REST-supported names are copied into a new list, so callers can change the result
        // freely.
        return repository == null ? new ArrayList<>() : new ArrayList<>(repository.getRestSupportedEntryNames());
    }
}
