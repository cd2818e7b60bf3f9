/*
 * Clones and moves REST methods, requests and resources through the copy and move dialogs, without
 * ever showing them. Small subclasses do the whole run in their constructors: they build the
 * destination content, set the destination, call okClick and dispose. Each test gets the same
 * project, parsed from inline XML, and reload serializes and parses it in memory, so results can
 * be checked in saved form. ResourceCopy stops before okClick, so a test can inspect which
 * destinations its tree accepts.
 */
package com.eviware.soapui.impl.rest.actions;

import com.eviware.soapui.impl.rest.AbstractRestService;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.actions.method.CopyMethodDialog;
import com.eviware.soapui.impl.rest.actions.request.CopyRequestDialog;
import com.eviware.soapui.impl.rest.actions.resource.CopyResourceDialog;
import com.eviware.soapui.impl.rest.actions.resource.MoveResourceDialog;
import com.eviware.soapui.impl.rest.actions.resource.multi.MultiRestDestinationPanel;
import com.eviware.soapui.impl.rest.support.RestParamsPropertyHolder.ParameterStyle;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Clone and move of several REST methods, requests and resources at once, through the dialogs'
 * OK step on a destination chosen in their destination tree (the dialogs are not shown).
 */
class RestCloneMoveTest {

    /**
     * Service Shop: /pets (id, query param "limit"=5; methods "List" GET with request "All" and
     * "Add" POST; child resource /pets/{petId}) and /stores; service Other: /things.
     */
    private static WsdlProjectPro project() throws Exception {
        // Pet is nested inside Pets, so it is Pets' child resource rather than a resource of the
        // service. Other starts with a single resource, Things.
        String xml = "<con:soapui-project xmlns:con='http://eviware.com/soapui/config' name='P'>"
                + "<con:interface type='rest' name='Shop'><con:endpoints><con:endpoint>http://localhost:1</con:endpoint></con:endpoints>"
                + "<con:resource name='Pets' path='/pets'><con:parameters><con:parameter><con:name>limit</con:name>"
                + "<con:value>5</con:value><con:style>QUERY</con:style></con:parameter></con:parameters>"
                + "<con:method name='List' method='GET'><con:request name='All'><con:request>body</con:request></con:request></con:method>"
                + "<con:method name='Add' method='POST'/>"
                + "<con:resource name='Pet' path='{petId}'/></con:resource>"
                + "<con:resource name='Stores' path='/stores'/></con:interface>"
                + "<con:interface type='rest' name='Other'><con:resource name='Things' path='/things'/></con:interface>"
                + "</con:soapui-project>";
        return new WsdlProjectPro(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static AbstractRestService service(WsdlProjectPro project, String name) {
        return (AbstractRestService) project.getInterfaceByName(name);
    }

    private static RestResource resource(WsdlProjectPro project, String service, int index) {
        return service(project, service).getResourceList().get(index);
    }

    private static WsdlProjectPro reload(WsdlProjectPro project) throws Exception {
        // beforeSave is run before writeTo, in the same order as a save to disk.
        project.beforeSave();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        project.writeTo(out);
        return new WsdlProjectPro(new ByteArrayInputStream(out.toByteArray()));
    }

    /**
     * Selects every check box under the component, however deeply nested.
     */
    private static void selectCheckBox(Component component) {
        if (component instanceof JCheckBox) {
            ((JCheckBox) component).setSelected(true);
        } else if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                selectCheckBox(child);
            }
        }
    }

    /** The copy dialog's OK step, after the destination was chosen in its tree. */
    static class MethodCopy extends CopyMethodDialog {
        /**
         * doNotUseDeepCopy selects the check boxes in the settings panel, which turns deep copy
         * off for this run.
         */
        MethodCopy(List<RestMethod> methods, Object destination, boolean doNotUseDeepCopy) {
            super(null, "Clone REST Methods", methods);
            buildDestinationContent();
            JPanel settings = buildSettingPanel();
            if (doNotUseDeepCopy) {
                selectCheckBox(settings);
            }
            setDestinationObject(destination);
            okClick();
            dispose();
        }
    }

    static class RequestCopy extends CopyRequestDialog {
        RequestCopy(List<RestRequest> requests, Object destination) {
            super(null, "Clone REST Requests", requests);
            buildDestinationContent();
            setDestinationObject(destination);
            okClick();
            dispose();
        }
    }

    static class ResourceMove extends MoveResourceDialog {
        ResourceMove(List<RestResource> resources, Object destination) {
            super(resources);
            buildDestinationContent();
            setDestinationObject(destination);
            okClick();
            dispose();
        }
    }

    static class ResourceCopy extends CopyResourceDialog {
        /**
         * Exposes the protected destination helper so tests can read what the tree resolved.
         */
        MultiRestDestinationPanel panel() {
            return destinationHelper;
        }

        /**
         * Builds only the destination tree, with no okClick, so the test can set destinations and
         * read the result.
         */
        ResourceCopy(List<RestResource> resources) {
            super(null, "Clone REST Resources", resources);
            buildDestinationContent();
        }
    }

    @Test
    void methodsAreClonedDeeplyIntoAnotherResource() throws Exception {
        WsdlProjectPro project = project();
        RestResource pets = resource(project, "Shop", 0);
        RestResource stores = resource(project, "Shop", 1);

        new MethodCopy(pets.getRestMethodList(), stores, false);

        WsdlProjectPro loaded = reload(project);
        List<RestMethod> copies = resource(loaded, "Shop", 1).getRestMethodList();
        // The copies keep the source order and the HTTP method of each method.
        assertEquals(List.of("List", "Add"), copies.stream().map(RestMethod::getName).toList());
        assertEquals("POST", copies.get(1).getMethod().name());
        RestRequest request = copies.get(0).getRequestList().get(0);
        assertEquals("body", request.getRequestContent());
        // Deep copies get new ids for both the methods and their requests.
        assertNotEquals(pets.getRestMethodList().get(0).getId(), copies.get(0).getId());
        assertNotEquals(pets.getRestMethodList().get(0).getRequestList().get(0).getId(), request.getId());
        // Cloning leaves the two source methods in Pets.
        assertEquals(2, resource(loaded, "Shop", 0).getRestMethodList().size());
    }

    @Test
    void withoutDeepCopyOnlyNamesAndParametersAreCopied() throws Exception {
        WsdlProjectPro project = project();
        RestResource pets = resource(project, "Shop", 0);
        RestMethod list = pets.getRestMethodList().get(0);
        list.addProperty("sort").setValue("name");
        list.getPropertyAt(0).setStyle(ParameterStyle.HEADER);
        RestResource stores = resource(project, "Shop", 1);

        // With deep copy off, the method's parameters are copied with their values and styles, but
        // its requests are not.
        new MethodCopy(List.of(list), stores, true);

        RestMethod copy = stores.getRestMethodList().get(0);
        assertEquals("List", copy.getName());
        assertTrue(copy.getRequestList().isEmpty());
        assertEquals("sort", copy.getPropertyAt(0).getName());
        assertEquals("name", copy.getPropertyAt(0).getValue());
        assertEquals(ParameterStyle.HEADER, copy.getPropertyAt(0).getStyle());
    }

    @Test
    void clonedMethodsCarryTheEditedRequestContent() throws Exception {
        WsdlProjectPro project = project();
        RestResource pets = resource(project, "Shop", 0);
        // The request content is edited in memory before the clone, and the clone takes the edited
        // value.
        pets.getRestMethodList().get(0).getRequestList().get(0).setRequestContent("edited");

        new MethodCopy(List.of(pets.getRestMethodList().get(0)), resource(project, "Shop", 1), false);

        assertEquals("edited", resource(project, "Shop", 1).getRestMethodList().get(0).getRequestList().get(0).getRequestContent());
    }

    @Test
    void aCopyWithoutDeepCopyGetsASuffixWhereTheMethodNameIsTaken() throws Exception {
        WsdlProjectPro project = project();
        RestResource pets = resource(project, "Shop", 0);

        // Copying List into its own resource appends the copy under the name "List 1".
        new MethodCopy(List.of(pets.getRestMethodList().get(0)), pets, true);

        assertEquals(List.of("List", "Add", "List 1"), pets.getRestMethodList().stream().map(RestMethod::getName).toList());
    }

    @Test
    void requestsAreClonedIntoAnotherMethod() throws Exception {
        WsdlProjectPro project = project();
        RestResource pets = resource(project, "Shop", 0);
        RestMethod add = pets.getRestMethodList().get(1);

        // The request is cloned into Add, and List keeps its single request.
        new RequestCopy(pets.getRestMethodList().get(0).getRequestList(), add);

        assertEquals("All", add.getRequestList().get(0).getName());
        assertEquals("body", add.getRequestList().get(0).getRequestContent());
        assertEquals(1, pets.getRestMethodList().get(0).getRequestList().size());
    }

    @Test
    void resourcesMovedToAnotherServiceLeaveTheirSource() throws Exception {
        WsdlProjectPro project = project();
        RestResource pets = resource(project, "Shop", 0);
        RestResource pet = pets.getChildResourceList().get(0);

        // Pet, a child of Pets, and Stores are moved together into Other. They are appended after
        // Things in the given order, and Pet becomes a top-level resource there.
        new ResourceMove(List.of(pet, resource(project, "Shop", 1)), service(project, "Other"));

        WsdlProjectPro loaded = reload(project);
        assertEquals(List.of("Pets"), service(loaded, "Shop").getResourceList().stream().map(RestResource::getName).toList());
        assertTrue(resource(loaded, "Shop", 0).getChildResourceList().isEmpty());
        assertEquals(List.of("Things", "Pet", "Stores"),
                service(loaded, "Other").getResourceList().stream().map(RestResource::getName).toList());
        // After the move, Pet's full path is its own path alone, with no /pets in front.
        assertEquals("{petId}", resource(loaded, "Other", 1).getFullPath());
    }

    @Test
    void sourceResourcesCannotBeTheirOwnDestination() throws Exception {
        WsdlProjectPro project = project();
        RestResource pets = resource(project, "Shop", 0);
        ResourceCopy dialog = new ResourceCopy(List.of(pets));
        try {
            // the tree leaves the source (and what is below it) out
            dialog.setDestinationObject(pets);
            assertEquals(MultiRestDestinationPanel.REST_RESOURCE_SPECIAL_NODE_TYPE.TARGET_SERVICE,
                    dialog.panel().getSelectedResourceType());
            // The source's child cannot be picked either: the real target becomes the Shop service
            // itself, with no target resource.
            dialog.setDestinationObject(pets.getChildResourceList().get(0));
            assertEquals(service(project, "Shop"), dialog.panel().getRealTargetService(null));
            assertNull(dialog.panel().getRealTargetResource(null));
        } finally {
            dialog.dispose();
        }
    }
}
