/*
 * Supplies the Groovy-script decoder and a Groovy editor for its script. createView wraps the
 * GroovyScriptStrategy in TcpGroovyScriptModel, whose getScript and setScript delegate to the
 * strategy, so the editor reads and writes the strategy's script directly. A blank script is
 * replaced with the strategy's default before the editor is built. The static block registers a
 * delimiter helper class among SoapUI's global type declarations.
 */
package com.welvitro.servicev.core.engine.impl.tcp.decoders.factories;

import com.eviware.soapui.impl.wsdl.panels.teststeps.support.AbstractGroovyEditorModel;
import com.eviware.soapui.impl.wsdl.panels.teststeps.support.autocompletion.SoapUITypeDeclarations;
import com.eviware.soapui.support.components.GroovyEditorComponent;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.GroovyScriptStrategy;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.TcpVirtDecoder;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.script.SoapUIGlobal_TcpVirtGroovyDelimiter;
import com.welvitro.servicev.core.model.impl.tcp.TcpVirtMockService;

import javax.swing.Action;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @see GroovyScriptStrategy
 */
public class GroovyScriptStrategyFactory extends TcpVirtStrategyFactory {
    public final static String NAME = "Groovy Script";
    public final static String DESCRIPTION = "";

    public GroovyScriptStrategyFactory() {
        super(NAME, DESCRIPTION);
    }

    static {
        // Runs once when the class loads; ArrayUtils.addAll returns a new array with the helper
        // class appended after the existing global classes.
        SoapUITypeDeclarations.globalClasses = ArrayUtils.addAll(SoapUITypeDeclarations.globalClasses, SoapUIGlobal_TcpVirtGroovyDelimiter.class);

    }

    @Override
    public TcpDelimiterSetupView createView( TcpVirtDecoder decoder, TcpVirtMockService tcpVirtMockService) {
        GroovyScriptStrategy groovyScriptStrategy = (GroovyScriptStrategy) decoder;

        TcpGroovyScriptModel scriptModel = new TcpGroovyScriptModel(tcpVirtMockService,(GroovyScriptStrategy) decoder);
        // Blank covers null, empty and whitespace-only scripts; in those cases the default script
        // is written into the strategy through the model, so the editor opens showing it.
        if (StringUtils.isBlank(groovyScriptStrategy.getScript())) {
            scriptModel.setScript(GroovyScriptStrategy.getDefaultScript());
        }
        GroovyEditorComponent groovyEditor = new GroovyEditorComponent(scriptModel,"",true);

        return new TcpDelimiterSetupView(groovyEditor);
    }

    @Override
    public TcpVirtDecoder createDecoder( TcpVirtMockService tcpVirtMockService) {
        return new GroovyScriptStrategy(tcpVirtMockService);
    }

    /**
     * Editor model bound to one strategy; it keeps no script of its own.
     */
    private class TcpGroovyScriptModel extends AbstractGroovyEditorModel{

        private final GroovyScriptStrategy decoder;

        public TcpGroovyScriptModel(TcpVirtMockService tcpVirtMockService, GroovyScriptStrategy decoder) {
            super( tcpVirtMockService,"Groovy Delimiter");
            this.decoder = decoder;
            // Declares the types of the script variables buff, out and log as MINA's IoBuffer,
            // MINA's ProtocolDecoderOutput and a Log4j Logger.
            setKeywordType("buff", "org.apache.mina.core.buffer.IoBuffer");
            setKeywordType("out", "org.apache.mina.filter.codec.ProtocolDecoderOutput");
            setKeywordType("log", "org.apache.logging.log4j.Logger");
        }


        @Override
        public String getScript() {
            return decoder.getScript();
        }

        @Override
        public void setScript(String text) {
            decoder.setScript(text);
        }

        @Override
        public Action createRunAction() {
            return null;
        }

    }
}
