package com.quavora.z1.core.workflow.handler;

import com.quavora.workflow.bpmn.model.ExtensionElement;

public class ExtensionOperation extends ExtensionElement {
    public ExtensionOperation(String name) {
        setName(name);
    }

    public ExtensionOperation(){}

}
