/*
 * Supplies the extract-length decoder and a Swing form for its three settings: the position the
 * length value is read from, the signed integer width it is read as, and a data offset. createView
 * binds each control to the ExtractLengthStrategy passed in, so key releases and combo selections
 * write straight into that strategy. The returned view's release method detaches the text fields'
 * key listeners when the form is discarded. createDecoder builds a fresh strategy for a mock
 * service.
 */
package com.welvitro.servicev.core.engine.impl.tcp.decoders.factories;

import com.eviware.soapui.support.SBPanel;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.ui.components.designkit.combobox.SBComboBoxFactory;
import com.welvitro.ready.ui.components.designkit.labels.SBLabel;
import com.welvitro.ready.ui.components.designkit.labels.SBLabelFactory;
import com.welvitro.ready.ui.components.designkit.textfield.SBTextField;
import com.welvitro.ready.ui.components.designkit.textfield.SBTextFieldFactory;
import com.welvitro.ready.ui.components.designkit.textfield.TextFieldSize;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.ExtractLengthStrategy;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.TcpVirtDecoder;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;

import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.Optional;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * @see ExtractLengthStrategy
 */
public class ExtractLengthStrategyFactory extends TcpVirtStrategyFactory{
    public final static String NAME = "Extract Length";
    public final static String DESCRIPTION = "";

    /**
     * Signed integer widths the length can be read as; each constant's display name is both the
     * combo entry text and the key that maps a selection back to the constant.
     */
    public enum PrimitiveType{
        SIGNED_8_BIT(8),
        SIGNED_16_BIT(16),
        SIGNED_32_BIT(32);

        private String displayName;

        public String getDisplayName() {
            return displayName;
        }

        private int numberOfBits;

        /**
         * Whole bytes taken by the value, e.g. SIGNED_16_BIT gives 16 / 8 = 2 and SIGNED_32_BIT
         * gives 4.
         */
        public int getNumberOfBytes() {
            return numberOfBits / 8;
        }

        PrimitiveType(int numberOfBits){
            // Builds texts such as "Signed integer (16-bit)"; they differ per constant, so the
            // reverse lookup in createView finds at most one match.
            displayName = "Signed integer (" + numberOfBits + "-bit)";
            this.numberOfBits = numberOfBits;
        }
    }

    public ExtractLengthStrategyFactory() {
        super(NAME, DESCRIPTION);
    }

    @Override
    public TcpDelimiterSetupView createView(TcpVirtDecoder decoder , TcpVirtMockService tcpVirtMockService) {
        final ExtractLengthStrategy extractLengthStrategy = (ExtractLengthStrategy) decoder;

        // Two MigLayout columns with 8-pixel gaps at the edges and between them; each "wrap" below
        // ends a row, giving one label and one control per row.
        final JPanel panel = new SBPanel(new MigLayout("", "8[]8[]8", ""));


        SBLabel readFromPositionLabel = SBLabelFactory.createDefaultLabel("Extract length from position: ")
                .build();

        final SBTextField readFromPosition = SBTextFieldFactory.createTextField().textFieldSize(TextFieldSize.SMALL).build();
        readFromPosition.setColumns(10);

        readFromPosition.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Reparses the whole field on each key release; NumberUtils.toInt yields 0 for
                // empty or non-numeric text, so "" or "1x" store 0 while "12" stores 12.
                extractLengthStrategy.setReadFromPosition(NumberUtils.toInt(readFromPosition.getText()));
            }
        });

        SBLabel readAsLabel = SBLabelFactory.createDefaultLabel("Read as: ").build();

        // Combo entries are the display names in enum declaration order: 8-bit, 16-bit, 32-bit.
        final JComboBox<String> readAsCombo = SBComboBoxFactory.small().items(Arrays.stream(PrimitiveType.values())
                        .map(PrimitiveType::getDisplayName).toArray(String[]::new))
                        .accessibleName("Read as options dropdown").build();

        readAsCombo.addActionListener(e -> {
            String selectedValue = (String) readAsCombo.getSelectedItem();
            // Maps the selected text back to its enum constant by display name; text with no match
            // is logged as an error and leaves the strategy unchanged.
            Optional<PrimitiveType> primitiveType = Arrays.stream(PrimitiveType.values())
                    .filter(type -> type.displayName.equals(selectedValue)).findFirst();

            if (primitiveType.isPresent()){
                extractLengthStrategy.setReadAs(primitiveType.get());
            } else {
                Logging.logError(new Exception("Unregistered primitive type: " + selectedValue));
            }
        });

        SBLabel offsetLabel = SBLabelFactory.createDefaultLabel("Data offset [0-n bytes]: ").build();

        final SBTextField offsetField = SBTextFieldFactory.createTextField().textFieldSize(TextFieldSize.SMALL).build();
        offsetField.setColumns(10);
        offsetField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Same parse as the position field, so unparsable text becomes offset 0.
                extractLengthStrategy.setDataOffset(NumberUtils.toInt(offsetField.getText()));
            }
        });

        panel.add(readFromPositionLabel);
        panel.add(readFromPosition, "wrap");
        panel.add(readAsLabel);
        panel.add(readAsCombo, "wrap");
        panel.add(offsetLabel);
        panel.add(offsetField, "wrap");

        // setText raises no key events, so filling the fields here shows the strategy's current
        // values without writing them back through the key listeners.
        if (decoder != null) {
            readFromPosition.setText(Integer.toString(extractLengthStrategy.getReadFromPosition()));
            offsetField.setText(Integer.toString(extractLengthStrategy.getDataOffset()));
            readAsCombo.setSelectedItem(extractLengthStrategy.getReadAs().getDisplayName());
        } else {
            // Without a decoder the form shows defaults: 8-bit width, position 0 and offset 0.
            readAsCombo.setSelectedItem(PrimitiveType.SIGNED_8_BIT.displayName);
            readFromPosition.setText("0");
            offsetField.setText("0");
        }


        // release loops over getKeyListeners, so every key listener on both text fields is
        // removed, including the ones added above.
        return new TcpDelimiterSetupView(panel){
            @Override
            public void release() {
                for(KeyListener keyListener : offsetField.getKeyListeners()) {
                    offsetField.removeKeyListener(keyListener);
                }
                for(KeyListener keyListener : readFromPosition.getKeyListeners()) {
                    readFromPosition.removeKeyListener(keyListener);
                }
                for (ItemListener itemListener : readAsCombo.getItemListeners()){
                    readAsCombo.removeItemListener(itemListener);
                }
            }
        };
    }

    @Override
    public TcpVirtDecoder createDecoder( TcpVirtMockService tcpVirtMockService) {
        // Each call returns a new strategy bound to the given mock service.
        return new ExtractLengthStrategy(tcpVirtMockService);
    }

}
