create table if not exists MessageSystem (ID integer primary key autoincrement, Date text, Data text, Notes text, Version text)
GO
