/*
 * Manages one JDBC connection to a SQL Server database through the jTDS driver. open loads the
 * driver class, then calls reconnect, which closes any previous connection and opens a new one
 * from the stored server, port, database, credentials and timeout. If the server reports that the
 * database cannot be opened, setDatabaseMssql connects to master and creates it with an Arabic
 * case- and accent-insensitive collation. The shared con field serves the query helpers, and
 * checkConnect probes it through isClosed and reconnects when the probe finds it closed. Most
 * failures are logged and returned as false or a default value.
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

public class ArbMSSQL
{
	/**
	 * Set true once the driver class loads in open; close clears it.
	 */
	public boolean isContact = false;
	
	public Connection con = null;
	
	private String serverName = "";
	private String databaseName = "";
	private String userName = "";
	private String password = "";
	
	private int portMain = 1433;
	
	/**
	 * Gates only the private addMes and addError; addMessage and direct ArbGlobal.addMes calls log
	 * regardless.
	 */
	public boolean isMesError = true;
	
	private Context activity;
	/**
	 * Used as jTDS socketTimeout and doubled for loginTimeout when reconnect builds the URL.
	 */
	public int timeout = 0;
	
	//--------------------------
	private final String Error000 = "ArbMSSQL 000";
	private final String Error001 = "ArbMSSQL 001";
	private final String Error002 = "ArbMSSQL 002";
	private final String Error003 = "ArbMSSQL 003";
	private final String Error004 = "ArbMSSQL 004";
	private final String Error005 = "ArbMSSQL 005";
	private final String Error006 = "ArbMSSQL 006";
	private final String Error007 = "ArbMSSQL 007";
	//--------------------------
	
	private final String UnicodeDatabase = " COLLATE ARABIC_CI_AI ";
	
	private String[] correctText1 = { " Notes ", " Password "};
	private String[] correctText2 = { " `Notes` ", " `Password` "};
	
	/**
	 * A portMain of 0 keeps the default 1433. A timeout of -1 becomes 300, and any other value at
	 * or below 0 becomes 30; for example -5 gives 30 and 45 stays 45.
	 */
	public ArbMSSQL(Context context, String serverName, String databaseName, String userName, String passwordValue, int portMain, int timeout)
	{
		this.activity = context;
		this.serverName = serverName;
		this.databaseName = databaseName;
		this.userName = userName;
		this.password = passwordValue;
		
		this.timeout = timeout;
		if (portMain != 0)
		{
			this.portMain = portMain;
		}
		
		if (timeout == -1)
			this.timeout = 300;
		
		if (this.timeout <= 0)
		{
			this.timeout = 30;
		}
	}
	
	public void addMessage(String value)
	{
		ArbGlobal.addMes(value);
	}
	
	public boolean open()
	{
		try
		{
			
			// Loading the class registers the jTDS driver with DriverManager, so the jdbc:jtds URL
			// built in reconnect can be resolved.
			Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
			isContact = true;
		} catch (Exception e)
		{
			ArbGlobal.addMes(Error000 + ": " + e.getMessage());
			isContact = false;
			
		}
		
		if (isContact == false)
		{
			return false;
		}
		
		try
		{
			return reconnect();
		} catch (Exception e)
		{
			ArbGlobal.addMes(Error001 + ": " + e.getMessage());
			return false;
		}
	}
	
	private void addMes(String value)
	{
		if (isMesError == true)
		{
			ArbSQLGlobal.addMes(value);
		}
	}
	
	private void addError(String value, Exception ex)
	{
		
		if (isMesError == true)
		{
			ArbSQLGlobal.addError(value, ex);
		}
	}
	
	public boolean reconnect()
	{
		
		String maskedConnString = "";
		
		addMes("Reconnect: Start");
		
		try
		{
			// Closing first drops the old connection even when the new connect then fails, leaving
			// con holding the closed one.
			close();

			String connString = "jdbc:jtds:sqlserver://" + this.serverName + ":" + Integer.toString(this.portMain) + "/" + this.databaseName + ";user=" + this.userName + ";password=" + this.password;
			// loginTimeout is twice timeout; with timeout 30 the URL ends in
			// loginTimeout=60;socketTimeout=30.
			connString = connString + ";loginTimeout=" + Integer.toString(this.timeout * 2) + ";socketTimeout=" + Integer.toString(this.timeout);
			// Copy of the connection string for the log, with the password masked
			maskedConnString = connString.replace(";password=" + this.password, ";password=***");
			con = DriverManager.getConnection(connString);
			
			addMes("Reconnect: OK");
			
			return true;
		} catch (Exception e)
		{
			ArbGlobal.addMes(Error006 + ": " + e.getMessage());
			ArbGlobal.addMes(maskedConnString);
			try
			{
				// A null message throws here and is swallowed by the empty catch, so no database
				// creation is tried.
				String msg = e.getMessage().trim().toLowerCase();
				
				// Database missing on the server: try to create it
				if (msg.indexOf("cannot open database") >= 0)
				{
					setDatabaseMssql();
				}
			} catch (Exception ex)
			{
				
			}
			
			
			return false;
		}

	}
	
	public void setDatabaseMssql()
	{
		try
		{
			addMessage("setDatabaseMssql");
			
			String connString = "jdbc:jtds:sqlserver://" + serverName + ":" + Integer.toString(portMain) + "/" + "master" + ";user=" + userName  + ";password=" + password;
			// This replaces con with a connection to master so the create runs there; reaching the
			// new database needs another connect, which the message shown to the user asks for.
			con = DriverManager.getConnection(connString);
			
			String strSQL = " create database " + this.databaseName + this.UnicodeDatabase;
			
			if (this.execute(strSQL))
			{
				ArbSQLGlobal.showMesC(activity, R.string.arb_please_connect_again);
			}
			
		} catch (Exception ex)
		{
			addMessage(Error007 + ": " + ex.getMessage());
		}
	}

	public boolean close()
	{
		try
		{
			if (con != null)
			{
				con.close();
			}
			isContact = false;
			return true;
		} catch (Exception e)
		{
			ArbGlobal.addMes(Error002 + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * A null con returns false without any log entry.
	 */
	public boolean checkTableExists(String tableName, String tableName2)
	{
		try
		{
			if (con == null)
			{
				return false;
			}
			
			String strSQL = "";
			
			// The query matches either name, and getValueSQL returns the first TABLE_NAME; an
			// empty string means neither table exists.
			strSQL = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE (TABLE_NAME = '" + tableName + "' or TABLE_NAME = '" + tableName2 + "')"; 
		
			String vlSQL = this.getValueSQL(strSQL, "TABLE_NAME", "");
			
			if (!vlSQL.equals(""))
				{
					ArbGlobal.addMes(vlSQL + ":" + "Found");
					return true;
				}
				else
				{
					ArbGlobal.addMes(tableName + ":" + "Not Found");
					return false;
				}

		} catch (Exception e)
		{
			addError(Error004, e);
			return false;
		}
	}
	
	public String getValueSQL(String strSQL, String fieldName, String defaultValue)
	{
		
		try
		{
			// A closed connection is only logged; the query still runs and its failure is caught
			// below.
			if (con.isClosed())
			{
				addMessage("getValueSQL: Closed");
			}
			
			PreparedStatement preparedStmt = null;
			ResultSet rs = null;
			
			try
			{
				preparedStmt = con.prepareStatement(strSQL);
				
				rs = preparedStmt.executeQuery();
				
				// Only the first row is read. A SQL NULL in the field, an empty result and any
				// exception all yield defaultValue.
				while (rs.next())
				{
					String txt = rs.getString(rs.findColumn(fieldName));
					
					if (txt == null)
					{
						txt = defaultValue;
					}
					
					return txt;
				}
				
				return defaultValue;
			} finally
			{
				if (preparedStmt != null)
					preparedStmt.close();
				if (rs != null)
					rs.close();
			}
		} catch (Exception e)
		{
			addMessage(Error005 + ": " + e.getMessage());
			addMessage("field: " + fieldName);
			addMessage("sql: ");
			addMessage(strSQL);
			addMessage("------------------------------");
			return defaultValue;
		}
	}
	
	/**
	 * Unlike getValueSQL, errors propagate to the caller and a SQL NULL comes back as null rather
	 * than defaultValue.
	 */
	public String getValueSqlException(String strSQL, String fieldName, String defaultValue) throws Exception
	{
		
		if (con.isClosed())
		{
			addMessage("getValueSQL: Closed");
		}
		
		PreparedStatement preparedStmt = null;
		ResultSet rs = null;
		
		try
		{
			preparedStmt = con.prepareStatement(strSQL);
			
			rs = preparedStmt.executeQuery();
			
			while (rs.next())
			{
				return rs.getString(rs.findColumn(fieldName));
			}
			
			return defaultValue;
		} finally
		{
			if (preparedStmt != null)
				preparedStmt.close();
			if (rs != null)
				rs.close();
		}
	}
	
	private void getValueClosed(String strSQL, String fieldName)
	{
	}
	
	private String correctSQL(String strSQL)
	{
		for (int i = 0; i < correctText1.length; i++)
		{
			// Matches are looked up but the SQL is currently left unchanged
			strSQL.indexOf(correctText1[i]);
		}
		
		return strSQL;
	}
	
	/**
	 * Throws on failure, whereas execute logs the error and the SQL text and returns false.
	 */
	public void execSQL(String strSQL) throws Exception
	{
		Statement statement = null;
		try
		{
			strSQL = correctSQL(strSQL);
			
			statement = con.createStatement();
			
			statement.execute(strSQL);
		} finally
		{
			if (statement != null)
			{
				statement.close();
			}
		}
	}
	
	public boolean execute(String strSQL)
	{
		
		Statement statement = null;
		try
		{
			try
			{
				strSQL = correctSQL(strSQL);
				
				statement = con.createStatement();
				
				statement.execute(strSQL);
			} finally
			{
				if (statement != null)
				{
					statement.close();
				}
			}
			
			return true;
		} catch (Exception ex)
		{
			addMessage(Error004 + ": " + ex.getMessage());
			addMessage("---");
			addMessage(strSQL);
			addMessage("------------------------------");
			return false;
		}
	}
	
	public boolean isClosed()
	{
		
		try
		{
			if (con.isClosed())
			{
				return true;
			} else
			{
				// Probe the connection with a small query
				PreparedStatement preparedStmt = null;
				ResultSet rs = null;
				try
				{
					// Any failure of this probe, including a missing Options table, is caught, and
					// the state is rechecked below.
					String strSQL = "select top 1 Name from Options";
					preparedStmt = con.prepareStatement(strSQL);
					rs = preparedStmt.executeQuery();
					while (rs.next())
					{
						rs.getString(rs.findColumn("Name"));
						break;
					}
					
				} finally
				{
					if (preparedStmt != null)
					{
						preparedStmt.close();
					}
					if (rs != null)
					{
						rs.close();
					}
				}
			}
			
		} catch (Exception ex)
		{
			// A failed probe is judged by the connection state below
		}
		
		try
		{
			if (con.isClosed())
			{
				return true;
			}
		} catch (Exception ex)
		{
			// If even isClosed throws, the connection is treated as closed.
			addMessage(Error003 + ": " + ex.getMessage());
			return true;
		}
		
		return false;
	}

	public boolean checkConnect()
	{
		try
		{
			
			ArbGlobal.addMes("checkConnect: Start");
			
			// When closed, the user is notified and reconnect decides the result; an open
			// connection returns true without reconnecting.
			if (isClosed())
			{
				ArbSQLGlobal.showMesC(activity, R.string.arb_connect_again);
				addMessage("Connect again MSSQL");
				
				return reconnect();
			}
			
			return true;
		} catch (Exception ex)
		{
			return false;
		}
	}
}
