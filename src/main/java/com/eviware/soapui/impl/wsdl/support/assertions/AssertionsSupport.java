package com.eviware.soapui.impl.wsdl.support.assertions;

import com.eviware.soapui.config.TestAssertionConfig;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.TestAssertionRegistry;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.AssertionsListener;
import com.eviware.soapui.model.testsuite.TestAssertion;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The assertions of an assertable, built from and kept in its assertable config, in order. When
 * the assertable listens to property changes it hears each of its assertions.
 */
public class AssertionsSupport {
    private final Assertable assertable;
    private final AssertableConfig assertableConfig;
    private final List<WsdlMessageAssertion> assertions = new ArrayList<>();
    private final List<AssertionsListener> listeners = new ArrayList<>();

    public AssertionsSupport(Assertable assertable, AssertableConfig assertableConfig) {
        this.assertable = assertable;
        this.assertableConfig = assertableConfig;
        load();
    }

    private void load() {
        for (TestAssertionConfig config : assertableConfig.getAssertionList()) {
            WsdlMessageAssertion assertion = TestAssertionRegistry.buildWsdlAssertion(config, assertable);
            if (assertion != null) {
                attach(assertion);
                assertions.add(assertion);
            }
        }
    }

    private void attach(WsdlMessageAssertion assertion) {
        if (assertable instanceof PropertyChangeListener) {
            assertion.addPropertyChangeListener((PropertyChangeListener) assertable);
        }
    }

    public AssertableConfig getAssertableConfig() {
        return assertableConfig;
    }

    /**
     * Adds an assertion of the given type, named after the type (with a number when the name is
     * taken); null when no assertion of that type is known.
     */
    public WsdlMessageAssertion addWsdlAssertion(String type) {
        TestAssertionConfig config = assertableConfig.addNewAssertion();
        config.setType(TestAssertionRegistry.getAssertionTypeForName(type));
        config.setName(uniqueName(type));
        WsdlMessageAssertion assertion = TestAssertionRegistry.buildWsdlAssertion(config, assertable);
        if (assertion == null) {
            assertableConfig.removeAssertion(assertableConfig.getAssertionList().size() - 1);
            return null;
        }
        attach(assertion);
        assertions.add(assertion);
        for (AssertionsListener listener : new ArrayList<>(listeners)) {
            listener.assertionAdded(assertion);
        }
        return assertion;
    }

    private String uniqueName(String name) {
        String candidate = name;
        for (int i = 2; getAssertionByName(candidate) != null; i++) {
            candidate = name + " " + i;
        }
        return candidate;
    }

    public void addAssertionsListener(AssertionsListener listener) {
        listeners.add(listener);
    }

    public void removeAssertionsListener(AssertionsListener listener) {
        listeners.remove(listener);
    }

    public int getAssertionCount() {
        return assertions.size();
    }

    public WsdlMessageAssertion getAssertionAt(int index) {
        return assertions.get(index);
    }

    public WsdlMessageAssertion getAssertionByName(String name) {
        for (WsdlMessageAssertion assertion : assertions) {
            if (assertion.getName().equals(name)) {
                return assertion;
            }
        }
        return null;
    }

    public List<WsdlMessageAssertion> getAssertionList() {
        return new ArrayList<>(assertions);
    }

    public Map<String, TestAssertion> getAssertions() {
        Map<String, TestAssertion> result = new LinkedHashMap<>();
        for (WsdlMessageAssertion assertion : assertions) {
            result.put(assertion.getName(), assertion);
        }
        return result;
    }

    /**
     * FAILED when any assertion failed, VALID when the others passed, UNKNOWN with no assertions or
     * none evaluated.
     */
    public Assertable.AssertionStatus getAssertionStatus() {
        Assertable.AssertionStatus result = Assertable.AssertionStatus.UNKNOWN;
        for (WsdlMessageAssertion assertion : assertions) {
            if (assertion.getStatus() == Assertable.AssertionStatus.FAILED) {
                return Assertable.AssertionStatus.FAILED;
            }
            if (assertion.getStatus() == Assertable.AssertionStatus.VALID) {
                result = Assertable.AssertionStatus.VALID;
            }
        }
        return result;
    }

    public void removeAssertion(TestAssertion assertion) {
        int index = assertions.indexOf(assertion);
        if (index < 0) {
            return;
        }
        WsdlMessageAssertion removed = assertions.remove(index);
        // listeners still read the assertion (its name), so its config goes after they heard of it
        for (AssertionsListener listener : new ArrayList<>(listeners)) {
            listener.assertionRemoved(assertion);
        }
        assertableConfig.removeAssertion(index);
        if (assertable instanceof PropertyChangeListener) {
            removed.removePropertyChangeListener((PropertyChangeListener) assertable);
        }
        removed.release();
    }

    /**
     * Inserts a copy of the source assertion's config at the index.
     */
    public WsdlMessageAssertion insertAssertion(TestAssertion source, int index) {
        TestAssertionConfig config = assertableConfig.insertAssertion(((WsdlMessageAssertion) source).getConfig(), index);
        config.setName(uniqueName(source.getName()));
        WsdlMessageAssertion assertion = TestAssertionRegistry.buildWsdlAssertion(config, assertable);
        if (assertion == null) {
            assertableConfig.removeAssertion(index);
            return null;
        }
        attach(assertion);
        assertions.add(index, assertion);
        for (AssertionsListener listener : new ArrayList<>(listeners)) {
            listener.assertionInserted(assertion, index);
        }
        return assertion;
    }

    public WsdlMessageAssertion cloneAssertion(TestAssertion source, String name) {
        WsdlMessageAssertion copy = insertAssertion(source, assertions.size());
        if (copy != null) {
            copy.getConfig().setName(name);
        }
        return copy;
    }

    /**
     * Adds a copy of an assertion of another assertable; with overwrite, an assertion of the same
     * name is replaced.
     */
    public WsdlMessageAssertion importAssertion(WsdlMessageAssertion source, boolean overwrite, boolean createCopy, String name) {
        WsdlMessageAssertion existing = getAssertionByName(name);
        if (existing != null && overwrite) {
            removeAssertion(existing);
        }
        WsdlMessageAssertion copy = insertAssertion(source, assertions.size());
        if (copy != null && name != null) {
            copy.getConfig().setName(existing != null && !overwrite ? uniqueName(name) : name);
        }
        return copy;
    }

    /**
     * Moves the assertion at index by offset places; the assertion at its new place is a new one
     * built from the moved config (the caller releases the old one).
     */
    public WsdlMessageAssertion moveAssertion(int index, int offset) {
        WsdlMessageAssertion assertion = assertions.get(index);
        TestAssertionConfig copy = (TestAssertionConfig) assertion.getConfig().copy();
        assertableConfig.removeAssertion(index);
        assertions.remove(index);
        int target = index + offset;
        WsdlMessageAssertion moved = TestAssertionRegistry.buildWsdlAssertion(assertableConfig.insertAssertion(copy, target), assertable);
        attach(moved);
        assertions.add(target, moved);
        for (AssertionsListener listener : new ArrayList<>(listeners)) {
            listener.assertionMoved(moved, offset);
        }
        return moved;
    }

    /**
     * Binds the assertions to the configs now in the assertable config (after a move of the owner).
     */
    public void refresh() {
        List<TestAssertionConfig> configs = assertableConfig.getAssertionList();
        for (int i = 0; i < assertions.size() && i < configs.size(); i++) {
            assertions.get(i).updateConfig(configs.get(i));
        }
    }

    public void release() {
        for (WsdlMessageAssertion assertion : assertions) {
            assertion.release();
        }
        listeners.clear();
    }
}
