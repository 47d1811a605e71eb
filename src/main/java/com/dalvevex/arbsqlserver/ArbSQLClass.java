/*
 * Groups small data holders for the SQL server code: a client socket with its address, port,
 * ArbDbSQL connection and transaction flag; a field description; connection settings; and received
 * data with a reset method. Enums name the field types, database kinds and conversion modes.
 */
package com.dalvevex.arbsqlserver;

import java.net.Socket;

public class ArbSQLClass {
    
    public static class ClientSQL {
        public Socket socket;
        public String ip;
        public ArbDbSQL con;
        public int port;
        public boolean isTransaction = false;
        public ClientSQL(Socket sokcet,String ip)
        {
            socket = sokcet;
            this.ip = ip;
        }
    }
    public static class FieldTable
    {
        public String Name = "";
        public TypeField Type = TypeField.String;
        public String TypeText = "";
        
    }
    public static enum TypeField {Integer,Double,Boolean,DateTime,GUID,String};
    public static class TConnection {
        
        public String text="";
        public String server="";
        public String database="";
        public String username="";
        public String password="";
        public int port=0;
        public int timeout=0;
        /**
         * New settings default to SQLite2 until a type is assigned.
         */
        public TypeSQL type = TypeSQL.SQLite2;
        public boolean isStartSSL = false;
        /**
         * The id sets both database and text: id 0 gives data, ids 1 to 8 give data02 to data09,
         * and 9 or more use id plus one, so 9 gives data10.
         */
        public TConnection(int id)
        {
            
            String s = "data";
            if (id==0)
                s+="";
            else if (id<9)
                s += "0" + Integer.toString(id+1);
            else
                s += Integer.toString(id+1);
            database = s;
            text = s;
        }
        public boolean isClientSQL()
        {
            return (type==TypeSQL.ClientSQL);
        }
    }
    public static enum ConvertFile {None,MssqlToSqlite,MssqlToMySQL};
    public static enum TypeSQL {SQLite2,MySQL,MSSQL,ClientSQL,Web};
    public static class ReceiveData {
        public boolean isReceive = false;
        public String data = "";
        public String operation = "";
        public boolean isNull = true;
        /**
         * Restores the same values the fields start with.
         */
        public void clear()
        {
            isReceive = false;
            data = "";
            operation = "";
            isNull = true;
        }
    }
}
