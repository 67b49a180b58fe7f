// Stand-in for the agent protocol library's com.ibm.daml.model.Operation: one operation (request or
// response) of a DAML message.
package com.ibm.daml.model;

public abstract class Operation implements java.io.Serializable {
}
