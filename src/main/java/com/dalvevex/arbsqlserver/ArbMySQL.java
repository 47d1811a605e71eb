/*
 * Wraps one JDBC connection to a MySQL server, built from the host, port, database, credentials
 * and timeout given to the constructor. open loads the MySQL driver class and then calls
 * reconnect, which closes any previous connection and opens a new one. If the server reports an
 * unknown database, setDatabaseMysql connects without a database, creates it and asks the user to
 * connect again. The query and statement methods all use the shared con field, so a connect must
 * succeed first. checkConnect pairs isClosed with reconnect to recover a dropped connection, and
 * failures become messages rather than exceptions, except in execSQL and getValueSqlException.
 */
package com.dalvevex.arbsqlserver;

import android.content.Context;

import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.R;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class ArbMySQL {

    /**
     * Set when the driver class loads and reset by close; open stops early while it is false.
     */
    public boolean isContact = false;
    public Connection con = null;
    private String serverName = "";
    private String databaseName = "";
    private String userName = "";
    private String password = "";
    private int portMain = 3306;
    /**
     * Gates only the private addMes and addError helpers; addMessage logs whatever this holds.
     */
    public boolean isMesError = true;
    /**
     * Connection timeout in seconds, normalised by the constructor before reconnect turns it into
     * driver milliseconds.
     */
    public int timeout = 0;
    private final String Error000="ArbMySQL 000",Error001="ArbMySQL 001",
                    Error002="ArbMySQL 002",Error003="ArbMySQL 003",
                    Error004="ArbMySQL 004",Error005="ArbMySQL 005",
                    Error006="ArbMySQL 006",Error007="ArbMySQL 007";
    private String[] correctText1 = new String[]{" Notes "," Password "};
    private String[] correctText2 = new String[]{" `Notes` "," `Password` "};
    private Context activity=null;
    
    public ArbMySQL(Context activitya,String serverName, String databaseName, String userName, String password, int port, int timeoutCon) {
        activity=activitya;
        this.serverName = serverName;
        this.databaseName = databaseName;
        this.userName = userName;
        this.password = password;
        timeout=timeoutCon;
        // A port of 0 keeps the default 3306.
        if (port!=0)
            this.portMain = port;
        // -1 means five minutes (300 seconds) and any other value of zero or below, such as 0 or
        // -5, becomes 30; the -1 check must run first or -1 would also end up as 30.
        if (timeout==-1)
            timeout=5*60;
        if (timeout<=0)
            timeout=30;
    }
    public void addMessage(String mes)
    {
        ArbGlobal.addMes(mes);
    }

    public boolean open() {
        boolean result =false;
        
        try {
            // Loading the driver class registers it with DriverManager so the jdbc:mysql URL used
            // by reconnect can be resolved.
            Class.forName ("com.mysql.jdbc.Driver").newInstance();
            isContact=true;
        } catch (Exception e) {
            addMessage(Error000+": " + e.getMessage());
            isContact=false;
        }
        if (!isContact)
            return false;
        try {
            result = reconnect();
        } catch (Exception e) {
            addMessage(Error001+": " + e.getMessage());
        }
        return result;
    }
    private void addMes(String mes)
    {
        if (isMesError)
            ArbSQLGlobal.addMes(mes);
    }
    private void addError(String mes,Exception exp)
    {
        if (isMesError)
            ArbSQLGlobal.addError(mes,exp);
    }
    public boolean reconnect() {
        boolean result=false;
        String connectionString="";
        addMes("Reconnect");
        try {
            // The previous connection is closed first, and close also resets isContact.
            close();
            // The socket timeout is the configured timeout and the connect timeout is twice it, in
            // the driver's milliseconds: a timeout of 30 gives connectTimeout=60000 and
            // socketTimeout=30000.
            connectionString = "jdbc:mysql://" + serverName +":"+Integer.toString(portMain) + "/" + databaseName + "?user=" + userName +"&password=" + password +
                    "&connectTimeout="+Integer.toString(timeout*2*1000)+"&socketTimeout="+Integer.toString(timeout*1000)+"&useUnicode=true&characterEncoding=UTF-8";
            con = DriverManager.getConnection(connectionString);
            result = true;
        } catch (Exception e) {
            addMessage(Error006+": " + e.getMessage());
            // the password is masked before the connection string is logged
            addMessage(connectionString.replace("&password=" + password, "&password=***"));
            try {
                // Only an unknown-database error leads to creating the database; anything thrown
                // by this check, such as a null message, is swallowed and result stays false.
                if (e.getMessage().toLowerCase().trim().indexOf("unknown database")>=0)
                    setDatabaseMysql();
            }
            catch (Exception expp){}
        }
    return result;
    } 
    public void setDatabaseMysql()
    {
        try {
            // The URL has no database path, so the login succeeds before the database exists; this
            // connection replaces con and is the one execute uses for the create statement.
            con = DriverManager.getConnection("jdbc:mysql://" + serverName +":"+Integer.toString(portMain) + "?user=" + userName +"&password=" + password+"&useUnicode=true&characterEncoding=UTF-8");
            // On success the user is told to connect again, because con now points at no database.
            if (execute(" create database "+databaseName))
                ArbSQLGlobal.showMesC(activity, R.string.arb_please_connect_again);
        } catch (Exception e) {
            addMessage(Error007+": " + e.getMessage());
        }
    }
    public boolean close() {
        boolean result=false;
        try
        {
          // con is null before the first connection; result is true only when closing raises no
          // exception.
          if (con!=null)
                con.close();
          isContact = false;
          result = true;
        }
        catch(Exception e)
        {
            addMessage(Error002+": " + e.getMessage());
            
        }
        return result;
    }
    public boolean checkTableExists(String tableName1,String tableName2){
        boolean result=false;
        try
        {
            // Matches either name in the current schema and takes table_name from the first row,
            // with the empty default when no row matches, so an empty string means neither table
            // exists.
            String s = getValueSQL("SELECT table_name FROM information_schema.tables where table_schema=database() and (table_name='"+tableName1+"' or table_name='"+tableName2+"')","table_name","");
            result = (!s.equals(""));
            if (result)
                ArbGlobal.addMes(s+":Found");
            else
                ArbGlobal.addMes(tableName1+":Not Found");
        }
        catch (Exception e)
        {
            addError(Error004, e);
            
        }

        return result;
    }
    /**
     * Runs strsql and returns the named column of the first row; value is returned when there are
     * no rows, when that column is SQL NULL, or when anything fails, in which case the error,
     * field and SQL are logged.
     */
    public String getValueSQL(String strsql, String fieldName,String value)
    {
        try
        {
            // A closed connection is only logged here; the query still runs and its failure lands
            // in the catch below.
            if (con.isClosed())
                addMessage("getValueSQL: Closed");
            ResultSet rs = null;
            PreparedStatement ps = null;
            String s = value;
            try
            {
                ps = con.prepareStatement(strsql);
                rs = ps.executeQuery();
                if (rs.next())
                {
                    s = rs.getString(rs.findColumn(fieldName));
                    if (s == null)
                        s = value;
                }
            }
            finally {
                if (ps != null) ps.close();
                if (rs != null) rs.close();
            }
            return s;
        }
        catch (Exception e)
        {
            addMessage("------------------------------");
            addMessage(Error005+": " + e.getMessage());
            addMessage("field: "+fieldName);
            addMessage("sql: ");
            addMessage(strsql);
            addMessage("------------------------------");
            return value;
        }
    }

    /**
     * Same lookup as getValueSQL, but exceptions reach the caller and a SQL NULL in the first row
     * comes back as null instead of value.
     */
    public String getValueSqlException(String strsql, String fieldName,String value) throws Exception {

        String s = "";
        if (con.isClosed())
            addMessage("getValueSQL: Closed");
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = con.prepareStatement(strsql);
            rs = ps.executeQuery();
            if (rs.next())
                s = rs.getString(rs.findColumn(fieldName));
            else
                s=value;

        }
        finally {
            if (ps!=null)
                ps.close();
            if (rs!=null)
                rs.close();
        }

        return s;
    }

    
    private String correctSQL(String sql)
    {
        for (int i=0;i<correctText1.length;i++)
        {
            sql.indexOf(correctText1[i]);
        }
        return sql;
        
    }
    
    /**
     * Runs one statement and lets any error propagate; the statement is closed even when execution
     * throws.
     */
    public void execSQL(String strsql) throws Exception {
        Statement stmt = null;
        
        try
        {
            strsql=correctSQL(strsql);
            stmt = con.createStatement();
            stmt.execute(strsql);
        }
        finally {
            if (stmt != null) stmt.close();
        }
    }

    /**
     * Like execSQL but catches the failure, logs the error with the SQL and returns false; true
     * means the statement ran without an exception.
     */
    public boolean execute(String strsql) {
        boolean resulta=false;
        Statement stmt = null;
        try
        {
            try
            {
                strsql=correctSQL(strsql);
                stmt = con.createStatement();
                stmt.execute(strsql);
            }
            finally {
                if (stmt != null) stmt.close();
            }
            resulta=true;
        }
        catch (Exception e)
        {
            addMessage(Error004+": " + e.getMessage());
            addMessage("---");
            addMessage(strsql);
            addMessage("------------------------------");
        }

        return resulta;
    }
    
    /**
     * A connection already marked closed returns true at once; otherwise a one-row query on the
     * Options table is run with its result and any failure ignored, and the closed state is read
     * again below.
     */
    public boolean isClosed(){
        boolean result=false;
        try {
            if (con.isClosed())
            {
                result=true;
                return result;
            }
            else
            {
                // a test query lets the driver notice a dropped connection
                ResultSet rs = null;
                PreparedStatement ps = null;
                try
                {
                    ps = con.prepareStatement("select Name from Options LIMIT 1");
                    rs = ps.executeQuery();
                    if (rs.next())
                        rs.getString(rs.findColumn("Name"));
                }
                finally {
                    if (ps != null) ps.close();
                    if (rs != null) rs.close();
                }
            }
        }
        catch(Exception e)
        {
            
        }
		// If this second check throws, for example because con is still null, the error is logged
		// and the connection counts as closed.
		try
		{
			if (con.isClosed())
				result = true;
		}
		catch(Exception e)
		{
                    addMessage(Error003+": " + e.getMessage());
                    result = true;
		}

        return result;
    }
    /**
     * Returns true when the connection is usable; otherwise it shows a message, tries reconnect
     * and returns its outcome, and an exception leaves it false.
     */
    public boolean checkConnect(){
		boolean result=false;
		try
		{
			if (isClosed())
			{
                ArbSQLGlobal.showMesC(activity, R.string.arb_connect_again);
                addMessage("Connect again Mysql");
                result = reconnect();
			}
			else
				result = true;
		}
		catch(Exception e)
		{
		}
		return result;
	}
    private void getValueClosed(String strsql, String fieldName)
    {
    }
}
