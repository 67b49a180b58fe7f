// Stand-in for the Zql SQL parser library's Zql.ZExpression: an operator (AND, OR, NOT, =, <>,
// <, >, <=, >=, LIKE, NOT LIKE, IN, NOT IN, BETWEEN, NOT BETWEEN, IS NULL, IS NOT NULL, +, -, *,
// /, || or a function name) with its operands.
package Zql;

import java.util.Vector;

public class ZExpression implements ZExp {

    private final String operator;
    private final Vector operands = new Vector();
    private final boolean function;

    public ZExpression(String operator) {
        this(operator, false);
    }

    ZExpression(String operator, boolean function) {
        this.operator = operator;
        this.function = function;
    }

    public String getOperator() { return operator; }
    public void addOperand(ZExp operand) { operands.add(operand); }
    public int nbOperands() { return operands.size(); }
    public ZExp getOperand(int index) { return (ZExp) operands.get(index); }

    /** In SQL form, an operation in parentheses: "(a = 1)", "((a = 1) AND (b = 2))", "f(a, b)". */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (function) {
            sb.append(operator).append('(');
            for (int i = 0; i < operands.size(); i++) {
                sb.append(i > 0 ? ", " : "").append(operands.get(i));
            }
            return sb.append(')').toString();
        }
        sb.append('(');
        if (operands.size() == 1) {
            if (operator.startsWith("IS ")) {
                sb.append(operands.get(0)).append(' ').append(operator);
            } else {
                sb.append(operator).append(' ').append(operands.get(0));
            }
        } else if (operator.endsWith("BETWEEN")) {
            sb.append(operands.get(0)).append(' ').append(operator).append(' ').append(operands.get(1))
                    .append(" AND ").append(operands.get(2));
        } else if (operator.endsWith("IN")) {
            sb.append(operands.get(0)).append(' ').append(operator).append(" (");
            for (int i = 1; i < operands.size(); i++) {
                sb.append(i > 1 ? ", " : "").append(operands.get(i));
            }
            sb.append(')');
        } else {
            for (int i = 0; i < operands.size(); i++) {
                sb.append(i > 0 ? " " + operator + " " : "").append(operands.get(i));
            }
        }
        return sb.append(')').toString();
    }
}
