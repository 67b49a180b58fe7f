// Stand-in for the logging toolkit's com.ibm.log.LogNode (not served by any registry):
// a named node of the logging tree (a logger) whose configuration lives in the manager's data store.
package com.ibm.log;

public abstract class LogNode {
    private String name;

    protected LogNode() {
        this("");
    }

    protected LogNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
