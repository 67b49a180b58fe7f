// Stand-in for the agent protocol library's com.ibm.daml.model.Message: one DAML message, an id and
// its operations in order (a BindRequest counts as an operation).
package com.ibm.daml.model;

import java.util.Iterator;
import java.util.Vector;

public class Message implements java.io.Serializable {

    private String id = "";

    private Vector operations = new Vector();

    public Message() {
    }

    public Message(String id) {
        this.id = id == null ? "" : id;
    }

    public String getId() {
        return id;
    }

    public void setID(String id) {
        this.id = id == null ? "" : id;
    }

    public Vector getOperations() {
        return operations;
    }

    public void addOperation(Operation operation) {
        operations.add(operation);
    }

    /** Makes this operation the only one of the message. */
    public void setOperations(Operation operation) {
        operations = new Vector();
        operations.add(operation);
    }

    /** The message's BindRequest, or null. */
    public Operation getBindRequest() {
        for (Iterator i = operations.iterator(); i.hasNext();) {
            Object op = i.next();
            if (op instanceof BindRequest) {
                return (Operation) op;
            }
        }
        return null;
    }

    public String toString() {
        return "Message " + id + " " + operations;
    }
}
