// Stand-in for the agent protocol library's com.ibm.daml.model.BindRequest: the credentials an agent
// sends at the head of a message.
package com.ibm.daml.model;

public class BindRequest extends Operation {

    private String name;

    private String password;

    public BindRequest() {
    }

    public BindRequest(String name, String password) {
        this.name = name;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String toString() {
        return "BindRequest " + name;
    }
}
