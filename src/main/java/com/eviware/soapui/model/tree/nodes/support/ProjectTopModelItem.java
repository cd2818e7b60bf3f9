package com.eviware.soapui.model.tree.nodes.support;

import com.eviware.soapui.model.ModelItem;

/**
 * Marks the items shown directly under a project in the navigator (its APIs, its virts), which the
 * navigator shows like projects.
 */
public interface ProjectTopModelItem extends ModelItem {
}
