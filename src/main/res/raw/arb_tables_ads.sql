create table if not exists Options (KeyName text, Name text)
GO
create table if not exists Ads (NameEn text, NameAr text, Package text, ImageName text, Image blob)
GO
