/*
 * Holds the package-private fields that Button's constructor reads. Each static method creates a
 * builder with one set of colours, and some adjust the arc or text margin. build() makes a new
 * Button from the current values, so one builder can produce several alike buttons. Several named
 * looks just return white() or defaultActionButton(), so they share that look.
 */
package com.welvitro.soapui.ui.components;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Action;

/**
 * The look of a {@link Button}: fill, hover fill, text and border colours, corner arc, text margin
 * and font. The static methods give the looks used across the desktop.
 */
public class ButtonBuilder {
    private static final Color WHITE = Color.WHITE;
    private static final Color DARK = Color.decode("#1F2834");
    private static final Color LIGHT = Color.decode("#F5F6F8");
    private static final Color HOVER = Color.decode("#EAF7F9");
    private static final Color BORDER = Color.decode("#8E99AB");
    private static final Color PRIMARY = Color.decode("#0A7C8C");
    private static final Color PRIMARY_HOVER = Color.decode("#08606D");

    /**
     * Package-private so Button can read them directly; a null colour switches that part of the
     * painting off.
     */
    Color background;
    Color hoverBackground;
    Color foreground;
    Color borderColor;
    int arc = 4;
    int textMargin = 10;
    /**
     * Created once per builder, at FontFactory's default size.
     */
    Font font = FontFactory.createRegular();
    Action action;

    private ButtonBuilder(Color background, Color hoverBackground, Color foreground, Color borderColor) {
        this.background = background;
        this.hoverBackground = hoverBackground;
        this.foreground = foreground;
        this.borderColor = borderColor;
    }

    public static ButtonBuilder dark() {
        // Brighter() scales each colour component by about 1/0.7, so hovering lightens the dark
        // fill.
        return new ButtonBuilder(DARK, DARK.brighter(), WHITE, null);
    }

    public static ButtonBuilder light() {
        return new ButtonBuilder(LIGHT, HOVER, DARK, null);
    }

    public static ButtonBuilder white() {
        return new ButtonBuilder(WHITE, HOVER, DARK, BORDER);
    }

    public static ButtonBuilder desktopWhiteButton() {
        return white();
    }

    public static ButtonBuilder toolbarWhiteButton() {
        return white();
    }

    public static ButtonBuilder flyoutMenusButton() {
        return white();
    }

    /**
     * An entry of a popup menu: no fill until hovered, square corners.
     */
    public static ButtonBuilder popupMenuButton() {
        // A null fill and arc 0 give square corners that only appear on hover.
        ButtonBuilder builder = new ButtonBuilder(null, HOVER, DARK, null);
        builder.arc = 0;
        return builder;
    }

    public static ButtonBuilder systemMenuButton() {
        return new ButtonBuilder(null, HOVER, DARK, null);
    }

    public static ButtonBuilder toolbarButton() {
        ButtonBuilder builder = new ButtonBuilder(null, HOVER, DARK, null);
        // A margin of 6 is narrower than the default 10, which suits tight toolbars.
        builder.textMargin = 6;
        return builder;
    }

    public static ButtonBuilder borderlessButton() {
        // No fill, hover colour or outline, so only the text and icon are painted.
        return new ButtonBuilder(null, null, DARK, null);
    }

    public static ButtonBuilder defaultActionButton() {
        return new ButtonBuilder(PRIMARY, PRIMARY_HOVER, WHITE, null);
    }

    public static ButtonBuilder modalDialogPrimaryButton() {
        return defaultActionButton();
    }

    public static ButtonBuilder modalDialogButton(boolean isPrimaryButton) {
        return isPrimaryButton ? modalDialogPrimaryButton() : white();
    }

    public ButtonBuilder withAction(Action action) {
        // Button applies the action in its constructor only when it is not null.
        this.action = action;
        return this;
    }

    public Button build() {
        // Each call returns a new Button.
        return new Button(this);
    }
}
