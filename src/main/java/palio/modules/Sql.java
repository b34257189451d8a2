/*
 * Static helper, bound in scripts as module sql, that renders an array as a parenthesized SQL
 * value list.
 */
package palio.modules;

/**
 * Moduł "sql" kodu przygotowalni.
 */
public class Sql {
    /**
     * "(1, 2, 'a')"
     */
    public static String toInQuery(Object[] values) {
        StringBuffer result = new StringBuffer("(");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                result.append(", ");
            }
            // Nulls and numbers go in bare, and everything else is quoted with each ' doubled,
            // e.g. {1, null, "O'K"} gives (1, null, 'O''K'); an empty array gives ().
            if (values[i] == null || values[i] instanceof Number) {
                result.append(values[i]);
            } else {
                result.append('\'').append(values[i].toString().replace("'", "''")).append('\'');
            }
        }
        return result.append(')').toString();
    }
}
