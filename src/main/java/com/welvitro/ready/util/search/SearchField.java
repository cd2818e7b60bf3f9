/*
 * Turns every edit of the field's document into a filter update for the listeners given at
 * construction, and paints a placeholder over the field while it is empty and unfocused. Escape
 * empties the text through setText, which raises the same document events, so clearing by key and
 * clearing by deleting take one path.
 */
package com.welvitro.ready.util.search;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Text field that filters as the user types: every change passes the text to the listeners, and an
 * emptied field (or Escape) clears their filter. Shows a "Search" placeholder while empty.
 */
public class SearchField extends JTextField {
    private static final String PLACEHOLDER = "Search";

    /**
     * The array is held as given and walked in its order on each change.
     */
    private final SearchStateListener[] listeners;

    public SearchField(SearchStateListener[] listeners) {
        this.listeners = listeners;
        // Without a configured border colour, the look and feel's default border is kept.
        if (GlobalStyles.SearchField.BORDER_COLOR != null) {
            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(GlobalStyles.SearchField.BORDER_COLOR),
                    BorderFactory.createEmptyBorder(2, 6, 2, 6)));
        }
        // Insert and remove events come from typing, pasting and setText; all three handlers
        // re-send the current full text.
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                fireSearch();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                fireSearch();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                fireSearch();
            }
        });
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    // When the field holds text, clearing it raises a remove event, which ends in
                    // clearFilterText on each listener.
                    setText("");
                }
            }
        });
    }

    /**
     * Reads the whole text rather than the change, so each listener gets the full current value;
     * for example, typing "ab" sends "a" and then "ab", and deleting both characters sends "a" and
     * then a clear.
     */
    private void fireSearch() {
        String text = getText();
        for (SearchStateListener listener : listeners) {
            if (text.isEmpty()) {
                listener.clearFilterText();
            } else {
                listener.setFilterText(text);
            }
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The placeholder is drawn after the normal painting so it sits on top of the empty field.
        super.paintComponent(g);
        if (getText().isEmpty() && !hasFocus()) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            Color color = GlobalStyles.SearchField.PLACEHOLDER_TEXT_COLOR;
            g2.setColor(color != null ? color : Color.GRAY);
            // The text starts at the left inset, and adding the font ascent to the top inset
            // places the baseline so the tops of the letters meet the inner edge.
            g2.drawString(PLACEHOLDER, getInsets().left, getInsets().top + g2.getFontMetrics().getAscent());
            g2.dispose();
        }
    }
}
