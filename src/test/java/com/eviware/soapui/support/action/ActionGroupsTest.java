/*
 * Checks how action groups declared with annotations become action lists. The scan run before all
 * tests registers the groups declared below by their ids. The project group mixes separators, an
 * action limited to projects, an insert of another group, a renamed action with a keystroke, and
 * an id that has no action. The tests show how the builder drops, merges, splices and filters
 * these entries, which action becomes the default, and which action runs for a licensed entry.
 * Each test action writes into one shared static list.
 */
package com.eviware.soapui.support.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.eviware.soapui.SoapUIActionListBuilder;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.tree.nodes.support.InterfacesModelItem;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.eviware.soapui.support.action.swing.DefaultActionList;
import com.welvitro.ready.ui.ReadyApiScannedReflectionsProvider;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ActionGroupsTest {
    /**
     * Shared by all tests and appended to by every test action. Only the second test clears it
     * before checking it.
     */
    static final List<String> performed = new ArrayList<>();

    @BeforeAll
    static void scan() {
        // Registers the @ActionGroup classes below so the builder can look them up by group id.
        ReadyApiScannedReflectionsProvider.initialize();
    }

    @Test
    void groupEntriesAreSplicedFilteredAndSeparatedOnce() {
        WsdlProject project = new WsdlProjectPro();
        DefaultActionList forProject = (DefaultActionList) new SoapUIActionListBuilder().buildActionList(project);
        // The leading separator is dropped and First is kept. The two separators after it become
        // one, and the insert adds Inserted. The renamed Second action follows, while NoSuchAction
        // and the trailing separator both disappear.
        assertEquals(List.of("First", "-", "Inserted", "Renamed"), names(forProject));
        Action renamed = forProject.getActionAt(3);
        // defaultAction names an actionId, so it resolves to the entry shown as Renamed. That
        // entry also carries the F2 accelerator from its mapping.
        assertSame(renamed, forProject.getDefaultAction());
        assertEquals(KeyStroke.getKeyStroke("F2"), renamed.getValue(Action.ACCELERATOR_KEY));

        // For this APIs item, First is filtered out because its mapping is limited to WsdlProject.
        // The separator after it then has nothing before it and is dropped.
        ActionList forApisNode = ActionListBuilder.buildActions("WsdlProjectActions", new InterfacesModelItem("APIs", null, project), false);
        assertEquals(List.of("Inserted", "Renamed"), names(forApisNode));

        // Runs against the project the list was built for, so the log holds the action's own name
        // Second together with the project's name.
        renamed.actionPerformed(null);
        assertEquals(List.of("Second:" + project.getName()), performed);
    }

    @Test
    void licensedActionWithoutLicenceRunsItsTrialActionInstead() {
        performed.clear();
        // The licensed action reports that it depends on a licence. In this test, running it runs
        // the action from getStartTrialAction instead, which logs "trial".
        ActionList actions = ActionListBuilder.buildActions("TestLicensedActions", new WsdlProjectPro(), false);
        actions.getActionAt(0).actionPerformed(null);
        assertEquals(List.of("trial"), performed);
    }

    private static List<String> names(ActionList actions) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < actions.getActionCount(); i++) {
            Action action = actions.getActionAt(i);
            // Separators are compared by identity with the shared SEPARATOR_ACTION and shown as
            // "-".
            names.add(action == ActionListBuilder.SEPARATOR_ACTION ? "-" : (String) action.getValue(Action.NAME));
        }
        return names;
    }
}

/**
 * Group with id WsdlProjectActions. Its entries are in the order the first test traces, and its
 * default action is chosen by actionId.
 */
@ActionGroup(defaultAction = "Second", actions = {
        @ActionMapping(type = ActionMapping.Type.SEPARATOR),
        @ActionMapping(actionClass = FirstTestAction.class, forModelItems = WsdlProject.class),
        @ActionMapping(type = ActionMapping.Type.SEPARATOR),
        @ActionMapping(type = ActionMapping.Type.SEPARATOR),
        @ActionMapping(groupId = "TestInsertedActions", type = ActionMapping.Type.INSERT),
        @ActionMapping(actionClass = SecondTestAction.class, actionId = "Second", name = "Renamed", keyStroke = "F2"),
        @ActionMapping(actionId = "NoSuchAction"),
        @ActionMapping(type = ActionMapping.Type.SEPARATOR)})
class TestProjectGroup extends DefaultSoapUIActionGroup<WsdlProject> {
    public TestProjectGroup() {
        super("WsdlProjectActions", "Project");
    }
}

/**
 * Its one action is spliced into the project group by the INSERT mapping that names this group's
 * id.
 */
@ActionGroup(actions = @ActionMapping(actionClass = InsertedTestAction.class))
class TestInsertedGroup extends DefaultSoapUIActionGroup<ModelItem> {
    public TestInsertedGroup() {
        super("TestInsertedActions", "Inserted");
    }
}

/**
 * Its one action depends on a licence, and the second test builds this group by id.
 */
@ActionGroup(actions = @ActionMapping(actionClass = LicensedTestAction.class))
class TestLicensedGroup extends DefaultSoapUIActionGroup<ModelItem> {
    public TestLicensedGroup() {
        super("TestLicensedActions", "Licensed");
    }
}

class FirstTestAction extends AbstractSoapUIAction<ModelItem> {
    public FirstTestAction() {
        super("First", "");
    }

    public void perform(ModelItem target, Object param) {
        ActionGroupsTest.performed.add("First:" + target.getName());
    }
}

class SecondTestAction extends AbstractSoapUIAction<ModelItem> {
    public SecondTestAction() {
        super("Second", "");
    }

    public void perform(ModelItem target, Object param) {
        ActionGroupsTest.performed.add("Second:" + target.getName());
    }
}

class InsertedTestAction extends AbstractSoapUIAction<ModelItem> {
    public InsertedTestAction() {
        super("Inserted", "");
    }

    public void perform(ModelItem target, Object param) {
        ActionGroupsTest.performed.add("Inserted");
    }
}

class LicensedTestAction extends AbstractSoapUIAction<ModelItem> {
    public LicensedTestAction() {
        super("Licensed", "");
    }

    public void perform(ModelItem target, Object param) {
        ActionGroupsTest.performed.add("licensed");
    }

    @Override
    public boolean isLicenseDependent() {
        return true;
    }

    @Override
    public AbstractSoapUIAction getStartTrialAction() {
        // An anonymous subclass of InsertedTestAction whose perform is overridden, so it logs
        // "trial" rather than "Inserted".
        return new InsertedTestAction() {
            @Override
            public void perform(ModelItem target, Object param) {
                ActionGroupsTest.performed.add("trial");
            }
        };
    }
}
