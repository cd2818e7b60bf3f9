/*
 * Holds shared helpers for the TCP hex editor: copying a code area's bytes into a plain array, and
 * building an embedded editor panel whose toolbar opens the full dialog. After the dialog closes,
 * its bytes (on OK) and its view settings go back into the embedded panel, so the two views stay
 * in step.
 */
package com.welvitro.servicev.core.ui;

import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.JXToolBar;
import com.eviware.soapui.support.svg.SVGIconUtils;
import com.welvitro.servicev.core.model.impl.tcp.TcpDataHolder;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.exbin.deltahex.swing.CodeArea;

public class TcpVirtGuiUtils {
  private final static String HEX_VIEWER_OPEN_IN_WINDOW_TITLE = "Open in a separate window";
  private final static String HEX_VIEWER_OPEN_IN_WINDOW_DESCRIPTION = "Open the HEX editor in a separate window";

  /**
   * Copies the whole content into a new array sized from getDataSize. Empty data gives a
   * zero-length array, and three bytes give a three-element array copied from offset 0.
   */
  public static byte[] getByteArrayFromCodeArea(CodeArea codeArea) {
    int size = (int) codeArea.getData().getDataSize();
    byte[] result = new byte[size];
    codeArea.getData().copyToArray(0, result, 0, size);
    return result;
  }

  public static JPanel buildHexEditorPanel(TcpDataHolder dataHolder, boolean editable) {
    JPanel panel = new JPanel(new BorderLayout());
    JXToolBar toolbar = UISupport.createSmallToolbar();
    TcpHexEditorPanel inspectorPanel = new TcpHexEditorPanel(dataHolder, editable);
    toolbar.add(UISupport.createToolbarButton(new OpenInWindowAction(inspectorPanel, dataHolder, editable)));
    JLabel label = new JLabel(HEX_VIEWER_OPEN_IN_WINDOW_TITLE);
    label.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // The label acts as a second trigger, and it passes the event as null, which
        // actionPerformed never reads.
        new OpenInWindowAction(inspectorPanel, dataHolder, editable).actionPerformed(null);
      }
    });
    label.setToolTipText(label.getText());
    // Capping the maximum size at the preferred size stops the toolbar from stretching the label.
    label.setMaximumSize(label.getPreferredSize());
    toolbar.addFixed(label);
    panel.add(toolbar, BorderLayout.NORTH);
    panel.add(inspectorPanel, BorderLayout.CENTER);
    return panel;
  }

  /**
   * A new instance is made for each trigger, holding the panel to update along with the holder and
   * mode for a new dialog.
   */
  private static class OpenInWindowAction extends AbstractAction {
    private TcpDataHolder dataHolder;
    private TcpHexEditorPanel inspectorPanel;
    private boolean editable;

    public OpenInWindowAction(TcpHexEditorPanel inspectorPanel, TcpDataHolder dataHolder, boolean editable) {
      SVGIconUtils.setStateImagesToAction(this, "/open_in_window.svg");
      putValue(Action.SHORT_DESCRIPTION, HEX_VIEWER_OPEN_IN_WINDOW_DESCRIPTION);
      this.dataHolder = dataHolder;
      this.editable = editable;
      this.inspectorPanel = inspectorPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // A new dialog is made each time, so it starts from the holder's current bytes.
      TcpHexEditorDialog dialog = new TcpHexEditorDialog(dataHolder, editable);
      dialog.show();
      // Results are read after show() returns. Only on OK are the dialog's bytes pushed into the
      // panel, but settings are applied after cancel too, since both paths record them.
      if (!dialog.isCanceled()) {
        inspectorPanel.setData(dialog.getData());
      }
      // Settings stay null if the dialog closed without either the OK action or dialogCancelled
      // running.
      if (dialog.getSettings() != null) {
        inspectorPanel.setSettings(dialog.getSettings());
      }
    }
  }
}
