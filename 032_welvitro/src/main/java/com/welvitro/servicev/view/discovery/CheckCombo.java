/*
 * Holds two separate pieces of Swing code. One is an ActionListener for a plain JComboBox whose
 * items are CheckComboStore and whose renderer is CheckComboRenderer; it flips the chosen item's
 * check flag. The other is a demo window built around a Japura CheckComboBox. It lists fixed media
 * types, has a select-all checkbox at the top of its popup, and paints highlighted rows red.
 */
package com.welvitro.servicev.view.discovery;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;

import org.japura.gui.Anchor;
import org.japura.gui.BatchSelection;
import org.japura.gui.CheckComboBox;
import org.japura.gui.EmbeddedComponent;
import org.japura.gui.model.ListCheckModel;
import org.japura.gui.renderer.CheckListRenderer;

/**
 * Check Box options in JList
 * 
 */
@SuppressWarnings({ "serial", "rawtypes" })
class CheckCombo implements ActionListener {

	@SuppressWarnings("unchecked")
	@Override
	public void actionPerformed(ActionEvent e) {
		// The source must be a JComboBox, its items CheckComboStore and its renderer
		// CheckComboRenderer, or a cast throws ClassCastException.
		JComboBox combo = (JComboBox) e.getSource();

		CheckComboStore temp = (CheckComboStore) combo.getSelectedItem();
		
		// selected is a Boolean, so a null flag throws NullPointerException when unboxed here.
		temp.selected = !temp.selected;
		((CheckComboRenderer) combo.getRenderer()).checkBox.setSelected(temp.selected);
		
		// Notifies the combo's popup menu listeners that the popup was cancelled.
		combo.firePopupMenuCanceled();
	}
	
	   private JPanel getContent() {
	        String[] listArray = {
	            "application/atom+xml",
	            "image/gif",
	            "message/http",
	            "multipart/mixed",
	            "text/html",
	            "text/xml",
	            "application/soap+xml",
	            "application/gzip"
	        };
	 
	        CheckComboBox checkComboBox = new CheckComboBox();
	        // Labels shown in the closed box when no item, several items or every item is checked.
	        checkComboBox.setTextFor(CheckComboBox.NONE, "None");
	        checkComboBox.setTextFor(CheckComboBox.MULTIPLE, "Several");
	        checkComboBox.setTextFor(CheckComboBox.ALL, "Any");
	 
	        // Batch checkbox anchored above the list that checks or unchecks every entry at once.
	        BatchSelection.CheckBox comp = new BatchSelection.CheckBox();
	        EmbeddedComponent ea = new EmbeddedComponent(comp, Anchor.NORTH);
	        checkComboBox.setEmbeddedComponent(ea);
	 
	        ListCheckModel model = checkComboBox.getModel();
	        for (String element : listArray) {
	            // Each media type goes into the model as a one-element Object array.
	            model.addElement(new Object[]{element});
	        }
	        checkComboBox.setRenderer(
	                new CheckListRenderer() {
	                    public String getText(Object value) {
	                        return value.toString();
	                    }
	                    @Override
	                    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean hasFocus) {
	                    	Component component = super.getListCellRendererComponent(list, value, index, selected, hasFocus);
	                        // Colours are applied to this renderer after the super call, and only
	                        // for highlighted rows.
	                        if (selected) {
	                        	setBackground(Color.RED);
	                            setForeground(Color.WHITE);
	                        }
	                       return component;
	                    }
	                }                                    
	        );
	 
	        JPanel panel = new JPanel();
	        panel.add(checkComboBox);
	 
	        return panel;
	    }
	 
	    // Standalone launcher: a 300x160 window at (200,200); closing it exits the JVM.
	    public static void main(String args[]) {
	        JFrame frame = new JFrame();
	        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	        frame.getContentPane().add(new CheckCombo().getContent());
	        frame.setSize(300, 160);
	        frame.setLocation(200, 200);
	        frame.setVisible(true);
	    }

}
