create table if not exists options (key text, Name text)
GO
create table if not exists fav (GUID text)
GO
create table if not exists view (ID integer)
GO
create table if not exists Images (GUID text, Data blob)
GO
create table if not exists Groups (GUID text, Number integer, Name text, LatinName text, MaterialsCells integer, ParentGUID text, Ord integer, IsView integer, IsImage integer)
GO
create table if not exists Gallery (GUID text, Number integer, Name text, LatinName text, MaterialGUID text, Ord integer, IsView integer, IsImage integer)
GO
create table if not exists Materials (GUID text, Number integer, Name text, LatinName text, Notes text, GroupGUID text, DefUnit integer, Unity text, Unit2 text, Unit3 text, Unit4 text, Unit5 text, Unit2Fact real, Unit3Fact real, Unit4Fact real, Unit5Fact real, Consumer real, Consumer2 real, Consumer3 real, Consumer4 real, Consumer5 real, Offer real, Offer2 real, Offer3 real, Offer4 real, Offer5 real, Wholesale real, Wholesale2 real, Wholesale3 real, Wholesale4 real, Wholesale5 real, Barcode text, Barcode2 text, Barcode3 text, Barcode4 text, Barcode5 text, Size text, Ord integer, IsView integer, IsDesc integer, IsImage integer)
GO
create table if not exists ShopItems (GUID text, Number integer, MaterialGUID text, Qty real, Unity integer, Notes text, BillGUID text)
GO
create table if not exists HistoryItems (GUID text, Number integer, MaterialGUID text, Qty real, Unity integer, Notes text, BillGUID text)
GO
create table if not exists Branches (GUID text, Number integer, Name text, LatinName text, Address text, Email text, Phone text, Mobile text, Notes text, Latitude real, Longitude real, Ord integer, IsActive integer, IsImage integer)
GO
