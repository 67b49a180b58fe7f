// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.FilterSet: the operands of <and> or <or>.
package com.ibm.dsml2.parser;

import java.util.Vector;

public class FilterSet {

    private Vector filterGroup = new Vector();

    public FilterGroup[] getFilterGroup() { return (FilterGroup[]) filterGroup.toArray(new FilterGroup[filterGroup.size()]); }
    public void addFilterGroup(FilterGroup group) { filterGroup.add(group); }
}
