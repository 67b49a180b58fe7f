// Stand-in for the DSML v2 library's com.ibm.dsml2.filter.DSML2FilterFlattener: walks a DSML v2
// filter (com.ibm.dsml2.parser.Filter) and writes it into an RFC2254Flattener.
package com.ibm.dsml2.filter;

import com.ibm.dsml2.parser.Filter;
import com.ibm.dsml2.parser.FilterGroup;
import com.ibm.dsml2.parser.FilterSet;

public class DSML2FilterFlattener {

    public static void process(Filter filter, RFC2254Flattener out) {
        if (filter != null && filter.getFilterGroup() != null) {
            process(filter.getFilterGroup(), out);
        }
    }

    private static void process(FilterGroup g, RFC2254Flattener out) {
        if (g.getAnd() != null || g.getOr() != null) {
            FilterSet set = g.getAnd() != null ? g.getAnd() : g.getOr();
            out.start(g.getAnd() != null ? '&' : '|');
            FilterGroup[] groups = set.getFilterGroup();
            for (int i = 0; i < groups.length; i++) {
                process(groups[i], out);
            }
            out.end();
        } else if (g.getNot() != null) {
            out.start('!');
            process(g.getNot(), out);
            out.end();
        } else if (g.getEqualityMatch() != null) {
            out.item(g.getEqualityMatch().getName(), "=", g.getEqualityMatch().getValue());
        } else if (g.getApproxMatch() != null) {
            out.item(g.getApproxMatch().getName(), "~=", g.getApproxMatch().getValue());
        } else if (g.getGreaterOrEqual() != null) {
            out.item(g.getGreaterOrEqual().getName(), ">=", g.getGreaterOrEqual().getValue());
        } else if (g.getLessOrEqual() != null) {
            out.item(g.getLessOrEqual().getName(), "<=", g.getLessOrEqual().getValue());
        } else if (g.getPresent() != null) {
            out.present(g.getPresent().getName());
        } else if (g.getSubstrings() != null) {
            out.substrings(g.getSubstrings().getName(), g.getSubstrings().getInitial(),
                    g.getSubstrings().getAny(), g.getSubstrings().getFinal());
        }
    }
}
