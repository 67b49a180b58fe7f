// Stand-in for the Zql SQL parser library's Zql.ZExp: any part of a parsed SQL expression
// (ZConstant, ZExpression or a sub-query ZQuery).
package Zql;

public interface ZExp extends java.io.Serializable {
}
