/*
 * Builds a source and a target REST mock action in one mock service, merges the source's
 * conditional matches, signatures and responses into the target through the strategy that
 * MergeStrategy.Factory.newInstance returns, and checks the target's config and the JSON merge
 * log. The strategy is chosen by an int code; the tests here use 0 for overwrite, 1 for keep-all
 * and 3 for append, and expect null for 2. The keep-all and append cases get a
 * DuplicateConditionalMatchDetector built from both configs; overwrite gets null. Setup points
 * user.home at a temporary folder so that the log folder, and the log written into it, live there,
 * and the old value is restored after all tests.
 */
package com.welvitro.servicev.model.virt.merge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.config.ConditionalMatchModelConfig;
import com.eviware.soapui.config.ConditionalMatchSignatureModelConfig;
import com.eviware.soapui.config.RESTMockActionConfig;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.wsdl.WsdlProjectProFactory;
import com.eviware.soapui.ready.virt.rest.RestMockActionPro;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.servicev.utils.DuplicateConditionalMatchDetector;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Merging the conditional matches of one REST virt action into another: overwrite by name, keep
 * all with renamed clashes, append only what is new; and the merge log written for each.
 */
class MergeStrategyTest {

    @TempDir
    static Path home;

    private static String oldHome;

    @BeforeAll
    static void settings() throws Exception {
        // The settings file is placed in the temporary folder so the core built for these tests
        // does not use a settings file elsewhere.
        ApplicationEnvironment.setSoapUICore(new DefaultSoapUICore(home.resolve("settings.xml").toString()), true);
        // Kept so restoreHome can put the property back for whatever else runs in this JVM.
        oldHome = System.getProperty("user.home");
        // the merge log goes to the log folder under the user's home
        System.setProperty("user.home", home.toString());
        // Must come after the user.home change, so that the log folder is resolved, and created,
        // under the temporary folder.
        Files.createDirectories(ReadyApiPaths.readyApiLogDir());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", oldHome);
    }

    private static RestMockActionPro action(RestMockService service, String name) {
        // The action wraps the same config object that is added to the service, so the helpers
        // below change the action by writing to its config.
        RESTMockActionConfig config = service.getConfig().addNewRestMockAction();
        config.setName(name);
        return new RestMockActionPro(service, config);
    }

    private static void signature(RestMockActionPro action, String name, String... headers) {
        // Each name in headers becomes one signature header with a name only.
        ConditionalMatchSignatureModelConfig signature = ((RESTMockActionConfig) action.getConfig()).addNewSignature();
        signature.setName(name);
        for (String header : headers) {
            signature.addNewHeader().setName(header);
        }
    }

    private static void match(RestMockActionPro action, String name, String signature, String response, String headerValue) {
        // Each match gets exactly one X-Kind header; its value (gold or silver) is what sets two
        // matches of the same signature apart.
        ConditionalMatchModelConfig match = ((RESTMockActionConfig) action.getConfig()).addNewConditionalMatch();
        match.setName(name);
        match.setSignature(signature);
        match.setResponse(response);
        var header = match.addNewHeader();
        header.setName("X-Kind");
        header.setValue(headerValue);
    }

    /**
     * Target: signature "sig" on header X-Kind, match "m1" (gold to "ok"), response "ok".
     * Source: the same signature under the name "kind", the same match under "copy", a match "m1"
     * for silver, a new signature "sig" on X-Other, and responses "ok" and "silver".
     */
    private static RestMockActionPro[] actions() throws Exception {
        // A new project on each call, so no test sees another test's merge; the service name
        // "shop" is what the log reports as targetVirtualService.
        RestMockService service = new WsdlProjectProFactory().createNew().addNewRestMockService("shop");
        RestMockActionPro target = action(service, "GET /items");
        RestMockActionPro source = action(service, "GET /goods");
        signature(target, "sig", "X-Kind");
        target.addNewMockResponse("ok");
        match(target, "m1", "sig", "ok", "gold");

        signature(source, "kind", "X-Kind");
        signature(source, "sig", "X-Other");
        source.addNewMockResponse("ok");
        source.addNewMockResponse("silver");
        match(source, "copy", "kind", "ok", "gold");
        match(source, "m1", "kind", "silver", "silver");
        // Index 0 is the source and index 1 the target; the tests unpack the array in that order.
        return new RestMockActionPro[] {source, target};
    }

    private static List<String> names(List<?> configs) {
        // Anything that is not a conditional match is cast as a signature, so a list of any other
        // type fails with ClassCastException.
        return configs.stream().map(c -> c instanceof ConditionalMatchModelConfig ? ((ConditionalMatchModelConfig) c).getName()
                : ((ConditionalMatchSignatureModelConfig) c).getName()).collect(Collectors.toList());
    }

    private static ConditionalMatchModelConfig matchNamed(RestMockActionPro action, String name) {
        // Returns the first match of that name, or null when there is none.
        return ((RESTMockActionConfig) action.getConfig()).getConditionalMatchList().stream().filter(m -> m.getName().equals(name)).findFirst().orElse(null);
    }

    private static JsonNode log(RestMockActionPro target) throws Exception {
        // The merge stores the log file path on the target's config; the assertion fails when no
        // path was stored or no file exists there.
        String path = ((RESTMockActionConfig) target.getConfig()).getLogFilePath();
        assertTrue(path != null && new File(path).isFile());
        return new ObjectMapper().readTree(new File(path));
    }

    @Test
    void overwriteReplacesItemsOfTheSameName() throws Exception {
        RestMockActionPro[] actions = actions();
        RestMockActionPro source = actions[0], target = actions[1];
        // Overwrite, traced: the target's "sig" takes the source's X-Other header in place and
        // stays first, "kind" is appended, "m1" now answers "silver", and "ok" is replaced while
        // "silver" is added.
        MergeStrategy.Factory.newInstance(0, source, target, null, false).mergeConditionalMatch();

        RESTMockActionConfig config = (RESTMockActionConfig) target.getConfig();
        assertEquals(List.of("sig", "kind"), names(config.getSignatureList()));
        assertEquals("X-Other", config.getSignatureList().get(0).getHeaderList().get(0).getName());
        assertEquals("silver", matchNamed(target, "m1").getResponse());
        assertEquals(List.of("ok", "silver"), target.getMockResponses().stream().map(r -> r.getName()).toList());

        JsonNode log = log(target);
        assertEquals("shop", log.get("targetVirtualService").asText());
        // Modified items are the target's "m1", "ok" and "sig"; added ones below are "copy",
        // "silver" and "kind", one of each kind in both lists.
        assertEquals("[\"1 Match\",\"1 Response\",\"1 Signature\"]", log.get("mergeMetaData").get("modifiedItems").toString());
        assertEquals("[\"1 Match\",\"1 Response\",\"1 Signature\"]", log.get("mergeMetaData").get("addedItems").toString());
    }

    @Test
    void keepAllRenamesClashesAndSkipsIdenticalItems() throws Exception {
        RestMockActionPro[] actions = actions();
        RestMockActionPro source = actions[0], target = actions[1];
        RESTMockActionConfig sourceConfig = (RESTMockActionConfig) source.getConfig();
        RESTMockActionConfig targetConfig = (RESTMockActionConfig) target.getConfig();
        DuplicateConditionalMatchDetector detector = new DuplicateConditionalMatchDetector(sourceConfig, targetConfig, true);
        // The last argument is true here and the log's "move" flag reads true below.
        MergeStrategy.Factory.newInstance(1, source, target, detector, true).mergeConditionalMatch();

        // "kind" has the content of the target's "sig": not added; the other "sig" is renamed
        List<String> signatures = names(targetConfig.getSignatureList());
        // Two signatures: the target's own "sig" plus the source's X-Other "sig" under a new name,
        // since "kind" is skipped as identical to the target's "sig".
        assertEquals(2, signatures.size());
        String renamedSignature = signatures.get(1);
        // Only the prefix is fixed; the suffix the rename adds is not checked.
        assertTrue(renamedSignature.startsWith("sig") && !renamedSignature.equals("sig"), renamedSignature);
        // "copy" is not identical to "m1" (its signature name differs), so it comes in, on the
        // target's signature; the source "m1" comes in renamed, pointing at the renamed response
        ConditionalMatchModelConfig copy = matchNamed(target, "copy");
        assertEquals("sig", copy.getSignature());
        // Index 2 is the renamed source "m1", after the target's "m1" and the added "copy".
        String renamedMatch = names(targetConfig.getConditionalMatchList()).get(2);
        ConditionalMatchModelConfig silver = matchNamed(target, renamedMatch);
        assertEquals("silver", silver.getHeaderList().get(0).getValue());
        assertEquals("silver", silver.getResponse());
        // Three responses mean both source responses were added beside the target's "ok", and
        // copy's response name must resolve to one of them.
        assertEquals(3, target.getMockResponseCount());
        assertTrue(target.getMockResponseByName(copy.getResponse()) != null);
        assertTrue(log(target).get("move").asBoolean());
    }

    @Test
    void aNameClashIsFoundWhenTheTargetHoldsTwoIdenticalItems() throws Exception {
        RestMockService service = new WsdlProjectProFactory().createNew().addNewRestMockService("shop");
        RestMockActionPro target = action(service, "GET /items");
        RestMockActionPro source = action(service, "GET /goods");
        // the target's "sig"/"again" and "m1"/"m2" have the same content under two names
        signature(target, "sig", "X-Kind");
        signature(target, "again", "X-Kind");
        target.addNewMockResponse("ok");
        match(target, "m1", "sig", "ok", "gold");
        match(target, "m2", "sig", "ok", "gold");
        signature(source, "sig", "X-Other");
        source.addNewMockResponse("silver");
        match(source, "m1", "sig", "silver", "silver");

        // The detector is built from both configs, so a name found in both is reported as changed
        // even though the target holds two identically built copies under other names.
        DuplicateConditionalMatchDetector detector = new DuplicateConditionalMatchDetector((RESTMockActionConfig) source.getConfig(),
                (RESTMockActionConfig) target.getConfig(), true);
        assertTrue(detector.isMatchNameChanged("m1"));
        assertTrue(detector.isSignatureNameChanged("sig"));
    }

    @Test
    void appendLeavesOutWhatClashesWithTheTarget() throws Exception {
        RestMockActionPro[] actions = actions();
        RestMockActionPro source = actions[0], target = actions[1];
        RESTMockActionConfig targetConfig = (RESTMockActionConfig) target.getConfig();
        DuplicateConditionalMatchDetector detector = new DuplicateConditionalMatchDetector((RESTMockActionConfig) source.getConfig(), targetConfig, true);
        // Append, traced: "kind" is identical to the target's "sig" and left out, the source "sig"
        // and "m1" clash by name and are left out, so "copy" is the only new match; "silver" is
        // the only new response.
        MergeStrategy.Factory.newInstance(3, source, target, detector, false).mergeConditionalMatch();

        assertEquals(List.of("sig"), names(targetConfig.getSignatureList()));
        assertEquals("X-Kind", targetConfig.getSignatureList().get(0).getHeaderList().get(0).getName());
        assertEquals(List.of("m1", "copy"), names(targetConfig.getConditionalMatchList()));
        assertEquals("gold", matchNamed(target, "m1").getHeaderList().get(0).getValue());
        assertEquals(List.of("ok", "silver"), target.getMockResponses().stream().map(r -> r.getName()).toList());
        JsonNode removed = log(target).get("mergeMetaData").get("removedItems");
        // The left-out items are the source's "m1", "ok" and "sig", one of each kind.
        assertEquals("[\"1 Match\",\"1 Response\",\"1 Signature\"]", removed.toString());
        // The factory returns no strategy for code 2.
        assertNull(MergeStrategy.Factory.newInstance(2, source, target, detector, false));
    }
}
