/*
 * Form content whose tag name is set to "data", with its text produced by FormContent's toString.
 */
package com.ibm.itim.common.formModel;

import org.w3c.dom.Node;

public class Data extends FormContent {
    public Data() {
        tagName = "data";
    }

    /**
     * Reads nothing from the node, so its children and attributes are ignored.
     */
    public void load(Node node) {
    }

    public String toString() {
        return super.toString();
    }
}
