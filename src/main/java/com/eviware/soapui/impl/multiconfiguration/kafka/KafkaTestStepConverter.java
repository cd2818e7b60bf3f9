package com.eviware.soapui.impl.multiconfiguration.kafka;

import com.eviware.soapui.config.KafkaStepConfig;
import com.eviware.soapui.impl.messagedrivenservice.BaseMessageDrivenOperation;
import com.eviware.soapui.impl.messagedrivenservice.MessageDrivenChannel;
import com.eviware.soapui.impl.messagedrivenservice.MessageDrivenPublishOperation;
import com.eviware.soapui.impl.messagedrivenservice.MessageDrivenService;
import com.eviware.soapui.impl.messagedrivenservice.MessageDrivenSubscribeOperation;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.support.StringUtils;

/**
 * Links a Kafka step that neither its operation id nor its full set of names resolves (a step kept
 * by an older version, which stored its channel and perhaps its service only) to an operation of
 * the project: the publish operation (for a publish step) or subscribe operation (for a subscribe
 * step) of the first channel with the step's channel name, in the named service when the step
 * names one, else in any Kafka service.
 */
public final class KafkaTestStepConverter {
    private KafkaTestStepConverter() {
    }

    public static BaseMessageDrivenOperation<?> resolveOperation(KafkaCommonStep step) {
        KafkaStepConfig config = step.getKafkaStepConfig();
        String channelName = config.getChannelName();
        if (!StringUtils.hasContent(channelName)) {
            return null;
        }
        Class<?> operationType = step instanceof KafkaPublisherStep ? MessageDrivenPublishOperation.class
                : MessageDrivenSubscribeOperation.class;
        for (AbstractInterface<?, ?> iface : step.getProject().getInterfaceList()) {
            if (!(iface instanceof MessageDrivenService)
                    || (StringUtils.hasContent(config.getServiceName()) && !config.getServiceName().equals(iface.getName()))) {
                continue;
            }
            for (MessageDrivenChannel channel : ((MessageDrivenService) iface).getOperationList()) {
                if (!channelName.equals(channel.getName())) {
                    continue;
                }
                for (BaseMessageDrivenOperation<?> operation : channel.getChildren()) {
                    if (operationType.isInstance(operation)) {
                        return operation;
                    }
                }
            }
        }
        return null;
    }
}
