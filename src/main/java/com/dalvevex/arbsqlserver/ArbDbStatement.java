/*
 * Wraps one prepared SQL statement behind a single API for five connection kinds. The TypeSQL
 * value given to the constructor picks the backing object it compiles: an Android SQLiteStatement
 * for SQLite2, an ArbStatement from the client or web connection, or a JDBC PreparedStatement for
 * MySQL and MSSQL. Every later bind, execute and close call branches on that same value to reach
 * that object. Callers construct it, bind each parameter by position, run executeInsert or
 * executeUpdate, then close. Any other TypeSQL value leaves all three handles null, so binds,
 * executes and close do nothing.
 */
package com.dalvevex.arbsqlserver;

import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.sql.PreparedStatement;

public class ArbDbStatement
{
	/**
	 * Set only for ClientSQL and Web; stays null for every other type.
	 */
	private ArbStatement statement = null;
	/**
	 * Set only for MySQL and MSSQL, from the JDBC connection of whichever wrapper matches the
	 * type.
	 */
	private  PreparedStatement preparedStmt = null;
	
	/**
	 * Set only for SQLite2, and used by both executeInsert and executeUpdate.
	 */
	private SQLiteStatement insert = null;
	
	/**
	 * Fixed at construction; each method dispatches on it, so it always selects the one handle the
	 * constructor filled.
	 */
	private ArbSQLClass.TypeSQL typeSQL;
	
	/**
	 * Only the connection argument that matches type is dereferenced, so the others may be null;
	 * errors raised while compiling the SQL propagate to the caller.
	 */
	public ArbDbStatement(ArbSQLClass.TypeSQL type, ArbSQLite conLite, ArbMySQL conMy, ArbMSSQL conSql, ArbSQLClient conClient, ArbSQLUrl conWeb, String SQL) throws Exception
	{
		this.typeSQL = type;
		if (type == ArbSQLClass.TypeSQL.SQLite2)
		{
			insert = conLite.con.compileStatement(SQL);	
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
		{
			statement = conClient.compileStatement(SQL);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.Web)
		{
			statement = conWeb.compileStatement(SQL);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.MySQL)
		{
			preparedStmt = conMy.con.prepareStatement(SQL);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
		{
			preparedStmt = conSql.con.prepareStatement(SQL);
		}
	}
	
	/**
	 * The counter is passed unchanged to the backing API, and SQLiteStatement and JDBC both number
	 * parameters from 1. GUIDs are bound as plain strings, so their text format is whatever the
	 * caller supplies.
	 */
	public void bindGuid(int counter, String value) throws Exception
	{
		if (this.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
		{
			insert.bindString(counter, value);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
		{
			statement.bindString(counter, value);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.Web)
		{
			statement.bindString(counter, value);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.MySQL)
		{
			preparedStmt.setString(counter, value);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
		{
			preparedStmt.setString(counter, value);
		}
	}
	
	
	/**
	 * Same dispatch as bindGuid, binding the text unchanged on every backend.
	 */
	public void bindStr(int counter, String value) throws Exception
	{
		if (this.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
		{
			insert.bindString(counter, value);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
		{
			statement.bindString(counter, value);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.Web)
		{
			statement.bindString(counter, value);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.MySQL)
		{
			preparedStmt.setString(counter, value);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
		{
			preparedStmt.setString(counter, value);
		}
	}
	
	// Blobs are only bound for SQLite; other connection types ignore them
	public void bindBlob(int counter, byte[] value) throws Exception
	{
		if (this.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
		{
			insert.bindBlob(counter, value);
		}
	}
	
	// Bitmaps are only bound (as PNG) for SQLite; other connection types ignore them
	public void bindBitmap(int counter, Bitmap value) throws Exception
	{
		if (this.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
		{
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so Bitmap.compress ignores the quality argument 0; the whole image
			// is encoded into memory before it is bound.
			value.compress(Bitmap.CompressFormat.PNG, 0, stream);
			byte[] byteArray = stream.toByteArray();
			
			insert.bindBlob(counter, byteArray);
		}
	}

	/**
	 * Dates travel as text, so how the value is parsed is left to the database column; no
	 * conversion happens here.
	 */
	public void bindDate(int counter, String value) throws Exception
	{
		if (this.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
		{
			insert.bindString(counter, value);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
		{
			statement.bindString(counter, value);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.Web)
		{
			statement.bindString(counter, value);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.MySQL)
		{
			preparedStmt.setString(counter, value);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
		{
			preparedStmt.setString(counter, value);
		}
	}
	
	/**
	 * Like bindDate, the timestamp is bound as the caller's string on every backend.
	 */
	public void bindDateTime(int counter, String value) throws Exception
	{
		if (this.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
		{
			insert.bindString(counter, value);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
		{
			statement.bindString(counter, value);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.Web)
		{
			statement.bindString(counter, value);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.MySQL)
		{
			preparedStmt.setString(counter, value);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
		{
			preparedStmt.setString(counter, value);
		}
	}
	
	public void bindInt(int counter, int value) throws Exception
	{
		if (this.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
		{
			insert.bindLong(counter, value);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
		{
			statement.bindLong(counter, value);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.Web)
		{
			statement.bindLong(counter, value);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.MySQL)
		{
			preparedStmt.setInt(counter, value);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
		{
			preparedStmt.setInt(counter, value);
		}
	}
	
	/**
	 * Color ints are bound as signed integers; opaque white 0xFFFFFFFF widens to the long -1 for
	 * SQLite and the client backends, and setInt also stores -1.
	 */
	public void bindColor(int counter, int value) throws Exception
	{
		if (this.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
		{
			insert.bindLong(counter, value);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
		{
			statement.bindLong(counter, value);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.Web)
		{
			statement.bindLong(counter, value);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.MySQL)
		{
			preparedStmt.setInt(counter, value);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
		{
			preparedStmt.setInt(counter, value);
		}
	}
	
	/**
	 * Doubles go through each backend's native double binding, with no rounding here.
	 */
	public void bindDouble(int counter, double value) throws Exception
	{
		if (this.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
		{
			insert.bindDouble(counter, value);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
		{
			statement.bindDouble(counter, value);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.Web)
		{
			statement.bindDouble(counter, value);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.MySQL)
		{
			preparedStmt.setDouble(counter, value);
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
		{
			preparedStmt.setDouble(counter, value);
		}
	}
	
	/**
	 * Booleans become the integers 1 or 0 on every backend; true binds 1 and false binds 0.
	 */
	public void bindBool(int counter, boolean value) throws Exception
	{
		if (this.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
		{
			if (value == true)
			{
				insert.bindLong(counter, 1);
			}
			else
			{
				insert.bindLong(counter, 0);
			}
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
		{
			if (value == true)
			{
				statement.bindLong(counter, 1);
			}
			else
			{
				statement.bindLong(counter, 0);
			}
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.Web)
		{
			if (value == true)
			{
				statement.bindLong(counter, 1);
			}
			else
			{
				statement.bindLong(counter, 0);
			}
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.MySQL)
		{
			if (value == true)
			{
				preparedStmt.setInt(counter, 1);
			}
			else
			{
				preparedStmt.setInt(counter, 0);
			}
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
		{
			if (value == true)
			{
				preparedStmt.setInt(counter, 1);
			}
			else
			{
				preparedStmt.setInt(counter, 0);
			}
		}
	}
	
	
	
	/**
	 * For SQLite2 the row id returned by SQLiteStatement.executeInsert is discarded, and the JDBC
	 * backends use plain execute, so no generated key reaches the caller.
	 */
	public void executeInsert() throws Exception
	{
		if (this.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
		{
			insert.executeInsert();
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
		{
			statement.executeInsert();
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.Web)
		{
			statement.executeInsert();
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.MySQL)
		{
			preparedStmt.execute();
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
		{
			preparedStmt.execute();
		}
	}
	
	/**
	 * SQLite2 uses execute, which returns no affected-row count; no backend's result is returned
	 * from this method.
	 */
	public void executeUpdate() throws Exception
	{
		if (this.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
		{
			insert.execute();
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
		{
			statement.execute();
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.Web)
		{
			statement.execute();
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.MySQL)
		{
			preparedStmt.execute();
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
		{
			preparedStmt.execute();
		}
	}
	
	/**
	 * The null checks let close run after construction with any type. Handles are not reset to
	 * null, so a second close calls the backend's close again.
	 */
	public void close() throws Exception
	{
		if (this.typeSQL == ArbSQLClass.TypeSQL.SQLite2)
		{
			if (insert != null)
			{
				insert.close();
			}
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.ClientSQL)
		{
			if (this.statement != null)
			{
				this.statement.close();
			}
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.Web)
		{
			if (this.statement != null)
			{
				this.statement.close();
			}
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.MySQL)
		{
			if (this.preparedStmt != null)
			{
				this.preparedStmt.close();
			}
		}
		else if (this.typeSQL == ArbSQLClass.TypeSQL.MSSQL)
		{
			if (this.preparedStmt != null)
			{
				this.preparedStmt.close();
			}
		}
	}
	
	
	
}
