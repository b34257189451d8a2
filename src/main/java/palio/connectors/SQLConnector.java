/*
 * Runs SQL through JDBC against one database URL. A plain connector opens its connection on first
 * use and keeps it for later calls. begin() instead returns a new connector whose own connection
 * has auto-commit off, and end() commits or rolls back that connection and then closes it. read,
 * readLine, write, getSequence and execute all go through run. run binds parameters by position
 * and returns either the rows as Object arrays or an update count. Every SQLException is rethrown
 * as PalioException.
 */
package palio.connectors;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;

import palio.PalioException;

/**
 * Dostęp JDBC; begin() gives a connector bound to one transaction, closed by end().
 */
public class SQLConnector {
    private final String url;
    private Connection connection;

    public SQLConnector(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public SQLConnector begin() throws PalioException {
        SQLConnector transaction = new SQLConnector(url);
        try {
            // The transaction's connection is set here, so run never takes its lazy-open branch
            // for this connector.
            transaction.connection = DriverManager.getConnection(url);
            transaction.connection.setAutoCommit(false);
        } catch (SQLException e) {
            throw new PalioException(e.getMessage(), e);
        }
        return transaction;
    }

    public void end(boolean commit) throws PalioException {
        // try-with-resources closes the connection after the commit or rollback, even when either
        // throws, so a transaction connector is finished once end returns.
        try (Connection transaction = connection) {
            if (commit) {
                transaction.commit();
            } else {
                transaction.rollback();
            }
        } catch (SQLException e) {
            throw new PalioException(e.getMessage(), e);
        }
    }

    public LinkedList read(String sql) throws PalioException {
        return read(sql, null);
    }

    public LinkedList read(String sql, Object[] params) throws PalioException {
        return (LinkedList)run(sql, params, true);
    }

    private Object run(String sql, Object[] params, boolean query)
            throws PalioException {
        try {
            // Lazy open for plain connectors; run keeps this connection for the connector's life
            // and does not close it.
            if (connection == null) {
                connection = DriverManager.getConnection(url);
            }
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                // JDBC parameters are 1-based, and a null params array binds nothing.
                for (int i = 0; params != null && i < params.length; i++) {
                    statement.setObject(i + 1, params[i]);
                }
                if (!query) {
                    return Integer.valueOf(statement.executeUpdate());
                }
                ResultSet rs = statement.executeQuery();
                LinkedList rows = new LinkedList();
                while (rs.next()) {
                    // Each row array is as wide as the result's column count, so row[0] is the
                    // first selected column.
                    Object[] row = new Object[rs.getMetaData().getColumnCount()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
                return rows;
            }
        } catch (SQLException e) {
            throw new PalioException(e.getMessage(), e);
        }
    }

    public Object[] readLine(String sql) throws PalioException {
        LinkedList rows = read(sql);
        // Null when the query returns no rows; otherwise only the first row is returned, and any
        // further rows are read and dropped.
        return rows.isEmpty() ? null : (Object[])rows.getFirst();
    }

    public int write(String sql, Object[] params) throws PalioException {
        return ((Integer)run(sql, params, false)).intValue();
    }

    public Long getSequence(String name) throws PalioException {
        // The name is pasted into the query text. readLine must return a row, or the indexing
        // throws a NullPointerException, and the cast needs the driver to give the value as a
        // Long.
        return (Long)readLine("select next value for " + name)[0];
    }

    /**
     * Runs the statements of a script split on ';'; answers how many ran.
     */
    public int execute(String script) throws PalioException {
        // The split is on plain text. Whitespace-only pieces run nothing and are not counted, e.g.
        // "a; b;\n" splits into "a", " b", "\n" and returns 2.
        String[] statements = script.split(";");
        int count = 0;
        for (int i = 0; i < statements.length; i++) {
            if (statements[i].trim().length() > 0) {
                write(statements[i], null);
                count++;
            }
        }
        return count;
    }
}
