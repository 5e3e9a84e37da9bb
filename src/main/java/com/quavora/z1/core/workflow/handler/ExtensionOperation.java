/*
 * Activiti ExtensionElement subclass; the name-taking constructor sets the element name, the
 * no-argument one leaves it unset.
 */
package com.quavora.z1.core.workflow.handler;

import org.activiti.bpmn.model.ExtensionElement;

public class ExtensionOperation extends ExtensionElement {
    public ExtensionOperation(String name) {
        setName(name);
    }

    public ExtensionOperation(){}

}
