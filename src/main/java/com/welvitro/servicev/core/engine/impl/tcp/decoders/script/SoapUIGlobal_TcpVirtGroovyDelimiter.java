package com.welvitro.servicev.core.engine.impl.tcp.decoders.script;

import org.apache.logging.log4j.Logger;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * Declares, for the script editor's code completion, the variables a Groovy delimiter script is
 * run with (see GroovyScriptStrategy): the received bytes, the output taking each framed message,
 * and the log.
 */
public class SoapUIGlobal_TcpVirtGroovyDelimiter {

    public IoBuffer buff;

    public ProtocolDecoderOutput out;

    public Logger log;
}
