/*
 * Maps strategy display names to the factories that build TCP delimiter strategies; a static
 * initializer fills it once with five entries. Callers look up a factory by name, list the sorted
 * names for selection, or fetch all factories.
 */
package com.welvitro.servicev.core.engine.impl.tcp.decoders;

import com.welvitro.ready.core.Logging;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.factories.ByteSequenceStrategyFactory;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.factories.ExtractLengthStrategyFactory;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.factories.FixedLengthStrategyFactory;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.factories.GroovyScriptStrategyFactory;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.factories.SegmentForwardingStrategyFactory;
import com.welvitro.servicev.core.engine.impl.tcp.decoders.factories.TcpVirtStrategyFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TcpDelimitersRegistry {

    /**
     * A HashMap, so iteration order in both listing methods is unspecified.
     */
    private static final Map<String, TcpVirtStrategyFactory> registry = new HashMap<>();

    static {
        registry.put("Segment Forwarding", new SegmentForwardingStrategyFactory());
        registry.put("Fixed Length", new FixedLengthStrategyFactory());
        registry.put("Groovy Script", new GroovyScriptStrategyFactory());
        registry.put("Char/Byte sequence", new ByteSequenceStrategyFactory());
        registry.put("Extract Length", new ExtractLengthStrategyFactory());
    }

    /**
     * An unregistered name, including null, is logged as an error and returns null, so callers
     * have to handle a missing factory.
     */
    public static TcpVirtStrategyFactory getFactoryForType(String name) {
        if (registry.containsKey(name)) {

            return registry.get(name);
        } else {
            Logging.logError(new Exception("Factory with name [" + name + "] isn't registered"));
            return null;
        }
    }

    public static String[] getAvailableStrategiesNames() {
        // Names come from each factory's getName rather than from the map keys, and are sorted
        // alphabetically because the map gives no order.
        String[] names = registry.values().stream().map(factory -> factory.getName()).toArray(String[]::new);
        Arrays.sort(names);
        return names;
    }

    public static TcpVirtStrategyFactory[] getAvailableFactories() {
        // Returned in map order, unsorted, as a new array on each call.
        return registry.values().stream().toArray(TcpVirtStrategyFactory[]::new);
    }
}
