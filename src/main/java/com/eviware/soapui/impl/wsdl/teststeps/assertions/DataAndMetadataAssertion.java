/*
 * Checks a message or a property value against a stored message-content model held in
 * MessageContent, which is built from a MessageContentAssertionConfig node. The node is retyped
 * when constructed and in updateConfig. The model is rebuilt lazily through a needsRebuild flag
 * whenever AI mode or the configuration changes. The request, response and property paths each
 * rebuild if needed, set the current XML, run compare, and throw an AssertionException carrying
 * the comparison result on a mismatch. configure needs a license, stores the original message,
 * snapshots the config, shows a dialog, and restores the snapshot on cancel. A nested Factory
 * registers the assertion.
 */
package com.eviware.soapui.impl.wsdl.teststeps.assertions;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.assertion.messagecontent.MessageContent;
import com.eviware.soapui.config.MessageContentAssertionConfig;
import com.eviware.soapui.config.TestAssertionConfig;
import com.eviware.soapui.impl.wsdl.panels.assertions.AssertionListEntry;
import com.eviware.soapui.impl.wsdl.support.CompressedStringSupport;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.support.DataAndMetadataAssertionDialog;
import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.AssertionError;
import com.eviware.soapui.model.testsuite.AssertionException;
import com.eviware.soapui.model.testsuite.RequestAssertion;
import com.eviware.soapui.model.testsuite.ResponseAssertion;
import com.eviware.soapui.model.testsuite.TestAssertion;
import com.eviware.soapui.support.JsonUtil;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.xml.XmlUtils;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.license.action.EnterMissingLicenseAction;
import com.welvitro.ready.license.protection.LicensedModule;

import java.util.function.Supplier;

import javax.annotation.CheckForNull;

public class DataAndMetadataAssertion extends WsdlMessageAssertion implements RequestAssertion, ResponseAssertion {
    public static final String ID = "DataAndMetadataAssertion";
    public static final String LABEL = "Data & Metadata Assertion";
    public static final String DESCRIPTION = "Updated Message Content Assertion (Data) and Metadata assertion. Allows complex content validation of messages and properties.";
    public static final String DATA_AND_METADATA_ASSERTION_FAILED = "Data & Metadata Assertion failed : ";
    /**
     * contentConfig is the live config node; savedConfig is a copy taken before the dialog opens,
     * used both for restoring on cancel and as the old value in the change event.
     */
    private MessageContentAssertionConfig contentConfig;
    private MessageContentAssertionConfig savedConfig;
    /**
     * Set by setAiMode and updateConfig, and cleared by rebuildContentIfNeeded.
     */
    private boolean needsRebuild = false;
    /**
     * True when the config already held data; false when a fresh configuration node had to be
     * added.
     */
    private boolean hasExistingConfig;
    @CheckForNull
    private MessageContent messageContent;
    private boolean aiMode = false;


    public DataAndMetadataAssertion(TestAssertionConfig assertionConfig, Assertable assertable) {
        super(assertionConfig, assertable, true, true, true, true);

        // changeType retypes the generic configuration XML as a MessageContentAssertionConfig,
        // both for a loaded node and for a newly added one.
        hasExistingConfig = getConfig().getConfiguration() != null;
        if (hasExistingConfig) {
            contentConfig = (MessageContentAssertionConfig) getConfig().getConfiguration().
                    changeType(MessageContentAssertionConfig.type);
        } else {
            contentConfig = (MessageContentAssertionConfig) getConfig().addNewConfiguration().
                    changeType(MessageContentAssertionConfig.type);
        }

        // aiMode is still false here, so the first model is built outside AI mode; setAiMode
        // triggers a rebuild later.
        messageContent = new MessageContent(contentConfig, assertable, hasExistingConfig, aiMode, this);
    }

    @Override
    protected String internalAssertResponse(MessageExchange messageExchange, SubmitContext context) throws AssertionException {
        // Rebuilding first lets a pending AI-mode or config change take effect before comparing.
        rebuildContentIfNeeded();

        // Only non-null response XML replaces the current value; otherwise the model keeps its
        // previous current content.
        if (messageExchange != null && messageExchange.getResponseContentAsXml() != null) {
            String responseContentAsXml = messageExchange.getResponseContentAsXml();
            messageContent.setCurrent(responseContentAsXml);
        }

        if (messageContent != null) {
            if (messageContent.compare(context) == false) {
                // The failure text is the fixed prefix followed by the model's comparison result.
                throw new AssertionException(
                        new AssertionError(DATA_AND_METADATA_ASSERTION_FAILED + messageContent.getCompareResult().toString()));
            }
        }

        return null;
    }

    @Override
    protected String internalAssertRequest(MessageExchange messageExchange, PropertyExpansionContext context) throws AssertionException {
        // This mirrors the response path, but uses the request XML and a property expansion
        // context.
        rebuildContentIfNeeded();

        if (messageExchange != null && messageExchange.getRequestContentAsXml() != null) {
            String requestContentAsXml = messageExchange.getRequestContentAsXml();
            messageContent.setCurrent(requestContentAsXml);
        }

        if (messageContent != null) {
            if (messageContent.compare(context) == false) {
                throw new AssertionException(
                        new AssertionError(DATA_AND_METADATA_ASSERTION_FAILED + messageContent.getCompareResult().toString()));
            }
        }

        return null;
    }

    @Override
    protected String internalAssertProperty(TestPropertyHolder source, String propertyName, MessageExchange messageExchange, SubmitContext context) throws AssertionException {
        rebuildContentIfNeeded();

        String value = source.getPropertyValue(propertyName);
        // A value that does not look like XML, such as JSON or plain text, does not replace the
        // current content.
        if (XmlUtils.seemsToBeXml(value)) {
            messageContent.setCurrent(value);
        }

        if (messageContent != null) {
            if (messageContent.compare(context) == false) {
                throw new AssertionException(
                        new AssertionError(DATA_AND_METADATA_ASSERTION_FAILED + messageContent.getCompareResult().toString()));
            }
        }

        return null;
    }


    public boolean isAiMode() {
        return aiMode;
    }

    /**
     * The new mode reaches the model only on the next rebuild.
     */
    public void setAiMode(boolean aiMode) {
        this.aiMode = aiMode;
        needsRebuild = true;
    }

    @Override
    public boolean configure() {
        // Without the license, configure returns false and leaves the config untouched.
        if (!EnterMissingLicenseAction.promptForLicenseIfNotPresent(LicensedModule.SoapUIPro)) {
            return false;
        }

        String incomingMessage = getAssertable().getAssertableContentAsXml();
        if (StringUtils.isNullOrEmpty(incomingMessage)) {
            // A null or empty assertable XML falls back to the assertable's default content.
            incomingMessage = getAssertable().getDefaultAssertableContent();
        }
        if (!XmlUtils.seemsToBeXml(incomingMessage) && !JsonUtil.seemsToBeJson(incomingMessage) && contentConfig.getOriginalMessage() == null) {

            // This dialog opens with no content model and no supplier; configure then returns
            // false without storing anything.
            DataAndMetadataAssertionDialog initialMessageContentDialog = new DataAndMetadataAssertionDialog(null, null);

            initialMessageContentDialog.setVisible(true);
            return false;
        }

        // The original message is stored only once, and an existing one is kept. JSON text that
        // passed the check above can be stored here.
        if (contentConfig.getOriginalMessage() == null) {
            CompressedStringSupport.setString(contentConfig.addNewOriginalMessage(), incomingMessage);
        }

        String assertableContentAsString = getAssertable().getAssertableContentAsXml();
        rebuildContentIfNeeded();
        // Only XML becomes the current content, so JSON serves only as the original message.
        if (XmlUtils.seemsToBeXml(assertableContentAsString)) {
            messageContent.setCurrent(assertableContentAsString);
        }

        messageContent.recompare();
        // The snapshot is taken after the original message is seeded, so cancelling returns to
        // that point, not to the state before configure was called.
        backupConfig();

        rebuildContentIfNeeded();
        // The dialog can call this supplier to reseed the model from the received message.
        Supplier<Boolean> useReceivedData = this::populateFromReceivedData;

        DataAndMetadataAssertionDialog usingReceivedDataAssertionDialog = new DataAndMetadataAssertionDialog(messageContent, useReceivedData);

        usingReceivedDataAssertionDialog.setVisible(true);
        final boolean approved = usingReceivedDataAssertionDialog.isApproved();

        // The approved flag picks the analytics event and decides whether the snapshot is
        // restored.
        if (approved) {
            Analytics.trackAction(getSaveAction());
        } else {
            Analytics.trackAction(getCancelAction());
            restoreSavedConfig();
        }

        // The change is announced on both paths, with the snapshot as the old value.
        notifyPropertyChanged(TestAssertion.CONFIGURATION_PROPERTY, savedConfig, contentConfig);

        // The flag is cleared after the AI-specific events are tracked, but needsRebuild is not
        // set, so the current model stays as built until the next rebuild trigger.
        aiMode = false;
        return approved;
    }

    private ReadyApiActions getCancelAction() {
        // AI mode wins; otherwise the active module picks the event. Any other module type, or
        // none, falls through to the SoapUI event.
        if (aiMode) return ReadyApiActions.ML_ASSERTION_CANCEL;

        ModuleType type = UISupport.getLegacyActiveModuleType();
        if (type != null) {
            switch (type) {
                case SERVICE_V:
                    return ReadyApiActions.MESSAGE_CONTENT_CANCEL_BUTTON_SERVICE_V;
                case SECURE:
                    return ReadyApiActions.MESSAGE_CONTENT_CANCEL_BUTTON_SECURE;
            }
        }

        return ReadyApiActions.MESSAGE_CONTENT_CANCEL_BUTTON_SOAPUI;
    }

    private void restoreSavedConfig() {
        // savedConfig is null only if configure never reached backupConfig. Restoring sets a copy,
        // retypes the node and rebuilds the model with the existing-config flag true.
        if (savedConfig != null) {
            getConfig().setConfiguration(savedConfig.copy());
            contentConfig = (MessageContentAssertionConfig) getConfig().getConfiguration().
                    changeType(MessageContentAssertionConfig.type);
            messageContent = new MessageContent(contentConfig, getAssertable(), true, aiMode, this);
        }
    }

    private ReadyApiActions getSaveAction() {
        if (aiMode) return ReadyApiActions.ML_ASSERTION_SAVE;

        ModuleType type = UISupport.getLegacyActiveModuleType();
        if (type != null) {
            switch (type) {
                case SERVICE_V:
                    return ReadyApiActions.MESSAGE_CONTENT_SAVE_BUTTON_SERVICE_V;
                case SECURE:
                    return ReadyApiActions.MESSAGE_CONTENT_SAVE_BUTTON_SECURE;
            }
        }

        return ReadyApiActions.MESSAGE_CONTENT_SAVE_BUTTON_SOAPUI;
    }

    private void backupConfig() {
        // The copy keeps the dialog's edits to contentConfig from reaching the snapshot.
        savedConfig = (MessageContentAssertionConfig) contentConfig.copy();
    }


    @Override
    public void updateConfig(TestAssertionConfig newConfig) {
        super.updateConfig(newConfig);

        // The new node is typed as in the constructor, and rebuilding is deferred to the next use.
        hasExistingConfig = newConfig.getConfiguration() != null;
        contentConfig = (MessageContentAssertionConfig) (hasExistingConfig ? newConfig.getConfiguration()
                : newConfig.addNewConfiguration()).changeType(MessageContentAssertionConfig.type);
        // This marks the model for rebuilding on its next use.
        this.needsRebuild = true;
    }

    private void rebuildContentIfNeeded() {
        if (needsRebuild) {
            // The model is built from the current node, existing-config flag and AI mode; clearing
            // the flag afterwards gives at most one rebuild per change.
            messageContent = new MessageContent(contentConfig, getAssertable(), hasExistingConfig, aiMode, this);
            needsRebuild = false;
        }
    }

    public boolean populateFromReceivedData() {
        // Null means the content was missing or not XML, and an error was already shown.
        String receivedContent = getReceivedContent();
        if (receivedContent == null) {
            return false;
        }

        storeOriginalMessage(receivedContent);
        if (messageContent != null) {
            // The received content overwrites the original message, entries missing from it are
            // removed, and the model is recompared; the method returns true only on this path.
            messageContent.removeMissing(contentConfig, receivedContent);
        }
        messageContent.recompare();
        return true;
    }

    private String getReceivedContent() {
        String incomingMessage = getAssertable().getAssertableContentAsXml();
        if (StringUtils.isNullOrEmpty(incomingMessage)) {
            UISupport.showErrorMessage("Missing message content to select from!");
            return null;
        }

        // Unlike configure, only XML is accepted here; JSON content is rejected.
        if (!XmlUtils.seemsToBeXml(incomingMessage)) {
            UISupport.showErrorMessage(DATA_AND_METADATA_ASSERTION_FAILED + "Response is not xml!");
            return null;
        }
        return incomingMessage;
    }

    private void storeOriginalMessage(String message) {
        // A node is added when absent; the compressed string is then always overwritten.
        if (contentConfig.getOriginalMessage() == null) {
            contentConfig.addNewOriginalMessage();
        }

        CompressedStringSupport.setString(contentConfig.getOriginalMessage(), message);
    }

    public static class Factory extends AbstractTestAssertionFactory {

        public Factory() {
            super(ID, LABEL, DataAndMetadataAssertion.class);
        }

        @Override
        public String getCategory() {
            // The assertion is listed under the "Property Content" category.
            return "Property Content";
        }

        @Override
        public Class<? extends WsdlMessageAssertion> getAssertionClassType() {
            return DataAndMetadataAssertion.class;
        }

        @Override
        public AssertionListEntry getAssertionListEntry() {
            return new AssertionListEntry(ID, LABEL, DESCRIPTION);
        }

        @Override
        public boolean canAssert(TestPropertyHolder modelItem, String propertyName) {
            // A property qualifies if its schema type is not primitive or its value looks like
            // XML; for example, a primitive string property holding "<a/>" qualifies.
            return !modelItem.getProperty(propertyName).getSchemaType().isPrimitiveType() || XmlUtils.seemsToBeXml(modelItem.getPropertyValue(propertyName));
        }
    }
}
