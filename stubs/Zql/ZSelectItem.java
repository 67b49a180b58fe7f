// Stand-in for the Zql SQL parser library's Zql.ZSelectItem: one item of a SELECT list, a
// column ("table.column", "*", "table.*") or an expression, with its alias if any.
package Zql;

public class ZSelectItem implements java.io.Serializable {

    private final String column;
    private final ZExp expression;
    private String alias;

    ZSelectItem(String column, ZExp expression) {
        this.column = column;
        this.expression = expression;
    }

    public boolean isExpression() { return expression != null; }
    public ZExp getExpression() { return expression; }
    public String getAlias() { return alias; }
    public void setAlias(String alias) { this.alias = alias; }

    /** The column as written, or the expression's SQL form. */
    public String toString() {
        return expression != null ? expression.toString() : column;
    }
}
