// Stand-in for the Zql SQL parser library's Zql.ZQuery: a parsed SELECT (also usable as a
// sub-query inside an expression).
package Zql;

import java.util.Vector;

public class ZQuery implements ZStatement, ZExp {

    boolean distinct;
    final Vector select = new Vector();
    final Vector from = new Vector();
    ZExp where;
    final Vector groupBy = new Vector();
    ZExp having;
    final Vector orderBy = new Vector();

    /** The items (ZSelectItem) of the SELECT list. */
    public Vector getSelect() { return select; }
    /** The tables (ZFromItem) of the FROM list. */
    public Vector getFrom() { return from; }
    /** The WHERE condition, or null. */
    public ZExp getWhere() { return where; }

    /**
     * GROUP BY, HAVING and ORDER BY are left out of this stub's SQL text, unlike Zql's ZQuery,
     * which writes them.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("SELECT ");
        if (distinct) {
            sb.append("DISTINCT ");
        }
        for (int i = 0; i < select.size(); i++) {
            sb.append(i > 0 ? ", " : "").append(select.get(i));
        }
        sb.append(" FROM ");
        for (int i = 0; i < from.size(); i++) {
            sb.append(i > 0 ? ", " : "").append(from.get(i));
        }
        if (where != null) {
            sb.append(" WHERE ").append(where);
        }
        return sb.toString();
    }
}
