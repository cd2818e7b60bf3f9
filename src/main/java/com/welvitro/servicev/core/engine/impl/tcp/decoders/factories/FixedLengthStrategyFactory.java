/*
 * Supplies the fixed-length decoder and a one-row form for its message length in bytes. createView
 * copies the current length from the FixedLengthStrategy into a text field, writes the parsed
 * field back on every key release, and returns a view whose release method detaches those key
 * listeners. createDecoder builds a new strategy for a mock service.
 */
package com.welvitro.servicev.core.engine.impl.tcp.decoders.factories;

import com.eviware.soapui.support.SBPanel;
import com.welvitro.ready.ui.components.designkit.labels.SBLabel;
import com.welvitro.ready.ui.components.designkit.labels.SBLabelFactory;
import com.welvitro.ready.ui.components.designkit.textfield.SBTextField;
import com.welvitro.ready.ui.components.designkit.textfield.SBTextFieldFactory;
import com.welvitro.ready.ui.components.designkit.textfield.TextFieldSize;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.FixedLengthStrategy;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.TcpVirtDecoder;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.math.NumberUtils;

public class FixedLengthStrategyFactory extends TcpVirtStrategyFactory {

    public final static String NAME = "Fixed Length";
    public final static String DESCRIPTION = "";

    public FixedLengthStrategyFactory() {
        super(NAME,DESCRIPTION);
    }

    @Override
    public TcpDelimiterSetupView createView(TcpVirtDecoder decoder, TcpVirtMockService tcpVirtMockService) {
        final JPanel panel = new SBPanel(new MigLayout("", "8[]8[]8", ""));

        SBLabel messageLengthLabel = SBLabelFactory.createDefaultLabel("Message length (bytes): ")
                .build();

        final SBTextField textField = SBTextFieldFactory.createTextField().textFieldSize(TextFieldSize.SMALL).
                validator(text -> {
                    final int value = NumberUtils.toInt(text);
                    if (value > 0) {
                        return true;
                    }
                    else {
                        return false;
                    }})
                .build();

        textField.setColumns(30);
        textField.setMaximumSize(new Dimension(150, 32));



        panel.add(messageLengthLabel);
        panel.add(textField);

        // createView expects a non-null FixedLengthStrategy here: the cast rejects other types and
        // the getter call below needs an instance.
        final FixedLengthStrategy fixedLengthStrategy = (FixedLengthStrategy) decoder;

        // setText fires no key event, so showing the stored length does not write it back.
        textField.setText(String.valueOf(fixedLengthStrategy.getMessageLength()));

        textField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Stores the parsed text on each key release; NumberUtils.toInt maps empty or
                // non-numeric text to 0, so clearing the field stores 0.
                fixedLengthStrategy.setMessageLength(NumberUtils.toInt(textField.getText()));
            }
        });

        return new TcpDelimiterSetupView(panel){
            @Override
            public void release() {
                for(KeyListener keyListener : textField.getKeyListeners()) {
                    textField.removeKeyListener(keyListener);
                }
            }
        };
    }

    @Override
    public TcpVirtDecoder createDecoder(TcpVirtMockService tcpVirtMockService) {
        return new FixedLengthStrategy(tcpVirtMockService);
    }
}
