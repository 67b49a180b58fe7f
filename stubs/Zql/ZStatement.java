// Stand-in for the Zql SQL parser library's Zql.ZStatement: one parsed SQL statement.
package Zql;

public interface ZStatement extends java.io.Serializable {
}
