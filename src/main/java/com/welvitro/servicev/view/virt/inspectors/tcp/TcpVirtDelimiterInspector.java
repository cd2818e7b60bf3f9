/*
 * Edits how the TCP service behind an item's virt splits its stream. buildComponent builds one
 * titled DelimiterPanel for requests and one for responses, each given the getter and setter
 * method references for that direction's decoder, so one panel class serves both directions. A
 * panel's combo lists the registered strategy names and starts on the name of the current decoder.
 * Picking a different name makes a decoder through that name's factory, passes it to the setter
 * and rebuilds the settings editor below.
 */
package com.welvitro.servicev.view.virt.inspectors.tcp;

import com.welvitro.servicev.core.engine.impl.tcp.decoders.TcpDelimitersRegistry;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.TcpVirtDecoder;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.factories.TcpDelimiterSetupView;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.factories.TcpVirtStrategyFactory;
import com.welvitro.servicev.core.model.VirtItem;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;
import com.welvitro.servicev.view.SvpInspectorPanel;

import java.awt.BorderLayout;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * How a TCP virt cuts the byte stream into messages, for requests and for responses: the
 * delimiter strategy picked from those registered and the settings editor of that strategy.
 * Picking another strategy gives the virt a new decoder of that kind.
 */
public class TcpVirtDelimiterInspector extends SvpInspectorPanel {

    static final String DESCRIPTION = "How the virtual service finds where a message ends in the TCP stream";

    private final VirtItem item;
    private final boolean showDescription;

    public TcpVirtDelimiterInspector(VirtItem item, boolean showDescription) {
        super("Delimiters", item);
        this.item = item;
        this.showDescription = showDescription;
    }

    @Override
    protected JComponent buildComponent() {
        // The cast throws ClassCastException unless the item's virt has a TcpVirtMockService.
        TcpVirtMockService service = (TcpVirtMockService) item.getVirt().getGenericMockService();
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        if (showDescription) {
            panel.add(new JLabel(DESCRIPTION));
        }
        panel.add(new DelimiterPanel("Request delimiter", service, service::getRequestDelimiterStrategy,
                service::setRequestDelimiterStrategy));
        panel.add(new DelimiterPanel("Response delimiter", service, service::getResponseDelimiterStrategy,
                service::setResponseDelimiterStrategy));
        return panel;
    }

    /**
     * One direction: the strategy combo over the editor of the current decoder.
     */
    private static class DelimiterPanel extends JPanel {
        private final TcpVirtMockService service;
        /**
         * This is a supplier, so each call reads the service's current decoder. After the setter
         * runs, showEditor sees the new decoder.
         */
        private final Supplier<TcpVirtDecoder> decoder;
        private final JPanel editorHolder = new JPanel(new BorderLayout());
        /**
         * This holds the editor now shown, so it can be released before a new one replaces it. It
         * is null until the first showEditor call.
         */
        private TcpDelimiterSetupView setupView;

        DelimiterPanel(String title, TcpVirtMockService service, Supplier<TcpVirtDecoder> decoder,
                       Consumer<TcpVirtDecoder> setDecoder) {
            super(new BorderLayout());
            this.service = service;
            this.decoder = decoder;
            setBorder(new TitledBorder(title));

            JComboBox<String> strategies = new JComboBox<>(TcpDelimitersRegistry.getAvailableStrategiesNames());
            // The initial selection is made before the listener is added, so it does not fire a
            // decoder change.
            strategies.setSelectedItem(decoder.get().getName());
            strategies.addActionListener(e -> {
                String name = (String) strategies.getSelectedItem();
                // Picking the name that is already current does nothing, which keeps the existing
                // decoder and its settings.
                if (!name.equals(decoder.get().getName())) {
                    // For example, picking a new strategy name replaces the decoder with a fresh
                    // one from that name's factory, built for this service.
                    setDecoder.accept(TcpDelimitersRegistry.getFactoryForType(name).createDecoder(service));
                    showEditor();
                }
            });
            add(strategies, BorderLayout.NORTH);
            add(editorHolder, BorderLayout.CENTER);
            // setupView is still null here, so this first call only builds the editor and releases
            // nothing.
            showEditor();
        }

        private void showEditor() {
            if (setupView != null) {
                setupView.release();
            }
            // The factory is looked up by the decoder's own name, not by the combo's selection, so
            // the editor always matches the decoder the service holds.
            TcpVirtStrategyFactory factory = TcpDelimitersRegistry.getFactoryForType(decoder.get().getName());
            setupView = factory.createView(decoder.get(), service);
            editorHolder.removeAll();
            editorHolder.add(setupView.getComponent(), BorderLayout.CENTER);
            // Swapping a child of a displayed container needs revalidate and repaint before the
            // new editor is laid out and drawn.
            editorHolder.revalidate();
            editorHolder.repaint();
        }
    }
}
