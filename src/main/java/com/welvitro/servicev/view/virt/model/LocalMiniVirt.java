package com.welvitro.servicev.view.virt.model;

import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.ui.InspectorHost;
import com.welvitro.servicev.action.SvpModuleActionListBuilder;
import com.welvitro.servicev.controller.virt.VirtControllerFactory;
import com.welvitro.servicev.core.virt.LocalVirtItem;
import com.welvitro.servicev.core.virt.http.LocalHttpVirtItem;
import com.welvitro.servicev.provider.LocalVirtResourcesProvider;
import com.welvitro.servicev.utils.VirtSelectionModel;
import com.welvitro.servicev.view.ServiceVInspectorFactory;
import com.welvitro.servicev.view.SvpViewFactory;

import java.util.Set;

import javax.swing.JPopupMenu;

/**
 * A virt of the project as a tile. It starts and stops through the local engine; an HTTP virt shows
 * its port below, the other kinds their own south part. Its context menu is the virt's menu of the
 * module, a double click opens its editor.
 */
public class LocalMiniVirt extends AbstractMiniVirt {

    static final String BACKGROUND = "#F4F6F8";

    private final LocalVirtItem<?> localItem;
    private final SvpModuleActionListBuilder actionListBuilder;

    public LocalMiniVirt(VirtControllerFactory controllerFactory, InspectorHost inspectorHost, Set<LocalVirtResourcesProvider> resourcesProviders,
            LocalVirtItem<?> item, VirtSelectionModel selectionModel, SvpModuleActionListBuilder actionListBuilder, SvpViewFactory viewFactory,
            ServiceVInspectorFactory inspectorFactory) {
        super(item, controllerFactory.createController(item), selectionModel, inspectorHost, inspectorFactory);
        this.localItem = item;
        this.actionListBuilder = actionListBuilder;
        init(item instanceof LocalHttpVirtItem ? viewFactory.createVirtPortPanel(item)
                : viewFactory.createCustomMiniVirtSouthPanel(item, BACKGROUND));
    }

    @Override
    public LocalVirtItem<?> getVirtItem() {
        return localItem;
    }

    @Override
    protected JPopupMenu createPopup() {
        return ActionListBuilder.buildPopup(actionListBuilder.buildActionList(localItem.getMockService()));
    }

    @Override
    protected void open() {
        UISupport.selectAndShow(localItem.getMockService());
    }
}
