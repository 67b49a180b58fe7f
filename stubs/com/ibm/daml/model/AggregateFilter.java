// Stand-in for the agent protocol library's com.ibm.daml.model.AggregateFilter: an and (&), or (|) or
// not (!) of other filters.
package com.ibm.daml.model;

import java.util.Collection;
import java.util.Vector;

public class AggregateFilter extends Filter {

    private final String operator;

    private final Vector filters = new Vector();

    public AggregateFilter(String operator) {
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }

    /** The operand filters (Filter) in order. */
    public Collection getFilter() {
        return filters;
    }

    void write(StringBuffer sb) throws FilterException {
        sb.append('(').append(operator);
        writeAll(sb, filters.iterator());
        sb.append(')');
    }
}
