// Stand-in for the Zql SQL parser library's Zql.ParseException: SQL text that cannot be parsed.
package Zql;

public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
