package com.welvitro.servicev.view.virt.jms;

import com.welvitro.servicev.core.VirtItemHelper;
import com.welvitro.servicev.core.model.RemoteVirtState;
import com.welvitro.servicev.core.model.VirtItem;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The lower strip of a mini virt of a kind without an HTTP port panel (JMS, JDBC, TCP, or any virt
 * deployed on a VirtServer): where the virt runs and, when it listens on one, its port, on the
 * tile's background colour (as "#RRGGBB").
 */
public class CustomMiniVirtSouthPanel extends JPanel {

    private final JLabel address = new JLabel();

    public CustomMiniVirtSouthPanel(VirtItem virt, String background) {
        super(new FlowLayout(FlowLayout.LEFT, 4, 0));
        setBackground(Color.decode(background));
        address.setText(addressOf(virt));
        add(address);
    }

    /**
     * The virt's location, with ":port" when its settings hold a port.
     */
    static String addressOf(VirtItem virt) {
        RemoteVirtState settings = new RemoteVirtState(virt.getVirtID());
        virt.getVirtPropertiesMap().forEach(settings::setProperty);
        int port = VirtItemHelper.getPortFrom(settings);
        return port > 0 ? virt.getLocation() + ":" + port : virt.getLocation();
    }

    public String getAddress() {
        return address.getText();
    }
}
