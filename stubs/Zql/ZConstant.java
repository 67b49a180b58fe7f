// Stand-in for the Zql SQL parser library's Zql.ZConstant: a leaf of an expression, a column
// name, a number, a quoted string or NULL.
package Zql;

public class ZConstant implements ZExp {

    public static final int UNKNOWN = -1;
    public static final int COLUMNNAME = 0;
    public static final int NULL = 1;
    public static final int NUMBER = 2;
    public static final int STRING = 3;

    private final String value;
    private final int type;

    public ZConstant(String value, int type) {
        this.value = value;
        this.type = type;
    }

    public String getValue() { return value; }
    public int getType() { return type; }

    /** As written in SQL (a string quoted, its quotes doubled). */
    public String toString() {
        if (type == STRING) {
            return "'" + value.replace("'", "''") + "'";
        }
        return type == NULL ? "NULL" : value;
    }
}
