package com.welvitro.ready.ui;

/**
 * One choice of a quick-start dialog: its title, what it does, the label of its select button and
 * whether it is a Pro feature (which needs the module's licence).
 */
public class QuickStartOption {
    private final String title;
    private final String description;
    private final String buttonLabel;
    private final boolean proFeature;

    public QuickStartOption(String title, String description) {
        this(title, description, BoxSelector.DEFAULT_BUTTON_TEXT, false);
    }

    public QuickStartOption(String title, String description, String buttonLabel, boolean proFeature) {
        this.title = title;
        this.description = description;
        this.buttonLabel = buttonLabel;
        this.proFeature = proFeature;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonLabel() {
        return buttonLabel;
    }

    public boolean isProFeature() {
        return proFeature;
    }
}
