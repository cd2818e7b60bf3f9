package com.welvitro.soapui.ui.common;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JPanel;

/**
 * GridBagConstraints that walk a grid cell by cell and row by row. Every setter returns the helper
 * so calls chain. Moving to another cell or row drops the weights; fill, anchor, span and offsets
 * stay until changed.
 */
public class GridBagConstraintsHelper extends GridBagConstraints {

    public GridBagConstraintsHelper() {
        gridx = 0;
        gridy = 0;
        insets = new Insets(0, 0, 0, 0);
        // cells fill their width by default: the callers size fields by weight alone
        fill = HORIZONTAL;
    }

    public GridBagConstraintsHelper nextCell() {
        gridx += gridwidth > 0 ? gridwidth : 1;
        return resetWeights();
    }

    public GridBagConstraintsHelper nextRow() {
        gridx = 0;
        gridy++;
        return resetWeights();
    }

    public GridBagConstraintsHelper setWeights(double weightX, double weightY) {
        weightx = weightX;
        weighty = weightY;
        return this;
    }

    public GridBagConstraintsHelper fillHorizontally() {
        fill = HORIZONTAL;
        return this;
    }

    public GridBagConstraintsHelper fillNone() {
        fill = NONE;
        return this;
    }

    public GridBagConstraintsHelper setAnchor(int anchor) {
        this.anchor = anchor;
        return this;
    }

    /**
     * The cell takes the rest of the row.
     */
    public GridBagConstraintsHelper span() {
        gridwidth = REMAINDER;
        return this;
    }

    public GridBagConstraintsHelper span(int columns) {
        gridwidth = columns;
        return this;
    }

    public GridBagConstraintsHelper setInsets(Insets insets) {
        this.insets = (Insets) insets.clone();
        return this;
    }

    public GridBagConstraintsHelper setLeftOffset(int offset) {
        insets = new Insets(insets.top, offset, insets.bottom, insets.right);
        return this;
    }

    public GridBagConstraintsHelper setRightOffset(int offset) {
        insets = new Insets(insets.top, insets.left, insets.bottom, offset);
        return this;
    }

    public GridBagConstraintsHelper setTopOffset(int offset) {
        insets = new Insets(offset, insets.left, insets.bottom, insets.right);
        return this;
    }

    public GridBagConstraintsHelper setBottomOffset(int offset) {
        insets = new Insets(insets.top, insets.left, offset, insets.right);
        return this;
    }

    /**
     * Moves to the next row and fills it with a gap of the given height; the next component goes
     * on the row after it (callers move on with nextRow()).
     */
    public GridBagConstraintsHelper insertEmptyRow(JPanel panel, int height) {
        nextRow();
        panel.add(Box.createVerticalStrut(height), this);
        return this;
    }

    private GridBagConstraintsHelper resetWeights() {
        weightx = 0;
        weighty = 0;
        return this;
    }
}
