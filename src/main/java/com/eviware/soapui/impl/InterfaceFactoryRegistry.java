package com.eviware.soapui.impl;

import com.eviware.soapui.config.InterfaceConfig;
import com.eviware.soapui.impl.grpc.GrpcServiceFactory;
import com.eviware.soapui.impl.messagedrivenservice.MessageDrivenService;
import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestService;
import com.eviware.soapui.impl.rpc.XmlRpcService;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

/**
 * The interface factories by interface type. A project builds each interface of its file with the
 * factory of the config's type attribute (no type is a WSDL interface) and creates new ones by
 * type.
 */
public final class InterfaceFactoryRegistry {
    private static final Map<String, InterfaceFactory<?>> factories = new ConcurrentHashMap<>();

    static {
        registerFactory(WsdlInterface.TYPE, new ConfigInterfaceFactory<>(WsdlInterface::new));
        registerFactory(AbstractRestService.TYPE, new ConfigInterfaceFactory<>(RestService::new));
        registerFactory(MessageDrivenService.TYPE, new ConfigInterfaceFactory<>(MessageDrivenService::new));
        registerFactory(GrpcServiceFactory.GRPC_SERVICE, new GrpcServiceFactory());
        registerFactory(XmlRpcService.TYPE, new ConfigInterfaceFactory<>(XmlRpcService::new));
    }

    private InterfaceFactoryRegistry() {
    }

    public static void registerFactory(String type, InterfaceFactory<?> factory) {
        factories.put(type, factory);
    }

    public static InterfaceFactory<?> getFactory(String type) {
        return factories.get(type == null ? WsdlInterface.TYPE : type);
    }

    /**
     * A new interface of the type with the name, its config (type attribute set) added to the
     * project's; null for a type no factory is registered for.
     */
    public static AbstractInterface<?, ?> createNew(WsdlProject project, String type, String name) {
        InterfaceFactory<?> factory = getFactory(type);
        if (factory == null) {
            return null;
        }
        AbstractInterface<?, ?> iface = factory.createNew(project, name);
        iface.getConfig().setType(type);
        return iface;
    }

    /**
     * The interface of a config of the project; null for a type no factory is registered for.
     */
    public static AbstractInterface<?, ?> build(WsdlProject project, InterfaceConfig config) {
        InterfaceFactory<?> factory = getFactory(config.getType());
        return factory == null ? null : factory.build(project, config);
    }

    /**
     * A factory for the kinds that are built from a plain interface config.
     */
    private static class ConfigInterfaceFactory<T extends AbstractInterface<?, ?>> implements InterfaceFactory<T> {
        private final BiFunction<WsdlProject, InterfaceConfig, T> constructor;

        ConfigInterfaceFactory(BiFunction<WsdlProject, InterfaceConfig, T> constructor) {
            this.constructor = constructor;
        }

        @Override
        public T createNew(WsdlProject project, String name) {
            InterfaceConfig config = project.getConfig().addNewInterface();
            config.setName(name);
            return constructor.apply(project, config);
        }

        @Override
        public T build(WsdlProject project, InterfaceConfig config) {
            return constructor.apply(project, config);
        }
    }
}
