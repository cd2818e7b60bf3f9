package com.welvitro.ready.ui;

import com.eviware.soapui.model.ModelItem;

import java.util.List;

/**
 * What a wizard created: the kind of item (for example "test case") and the items themselves.
 */
public class CreatedItemInfo {
    private final String itemTypeName;
    private final List<? extends ModelItem> createdItems;

    public CreatedItemInfo(String itemTypeName, List<? extends ModelItem> createdItems) {
        this.itemTypeName = itemTypeName;
        this.createdItems = createdItems;
    }

    public String getItemTypeName() {
        return itemTypeName;
    }

    public List<? extends ModelItem> getCreatedItems() {
        return createdItems;
    }
}
