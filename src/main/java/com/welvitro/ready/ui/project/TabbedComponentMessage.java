package com.welvitro.ready.ui.project;

/**
 * A change a tab reports to its dialog model: which tab, and the value it reports (for the import
 * tabs, whether the import button may be enabled).
 */
public class TabbedComponentMessage {
    private final Object param;
    private final TabbedComponentType type;

    public TabbedComponentMessage(Object param, TabbedComponentType type) {
        this.param = param;
        this.type = type;
    }

    public Object getParam() {
        return param;
    }

    public TabbedComponentType getType() {
        return type;
    }
}
