// Stand-in for the DSML v2 library's com.ibm.dsml2.parser.Filter: <filter> (or <not>) holding one
// filter item.
package com.ibm.dsml2.parser;

public class Filter {

    private FilterGroup filterGroup;

    public FilterGroup getFilterGroup() { return filterGroup; }
    public void setFilterGroup(FilterGroup filterGroup) { this.filterGroup = filterGroup; }
}
