// Stand-in for the Zql SQL parser library's Zql.ZFromItem: one table of a FROM list, with its
// alias if any.
package Zql;

public class ZFromItem implements java.io.Serializable {

    private final String table;
    private String alias;

    ZFromItem(String table) {
        this.table = table;
    }

    public String getTable() { return table; }
    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }

    /** "table" or "table alias". */
    public String toString() {
        return alias == null ? table : table + " " + alias;
    }
}
