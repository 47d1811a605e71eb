// Stand-in for the shop's web back end (the vendor's server, which cannot be had here): the schema
// and the small sample shop its SQLite file is made from. Not the vendor's data.
package com.taldavik.backend;

class BackendData {
    // Statements end with ";" at the end of a line. Names and LatinNames: the shops are
    // Arabic-default (isArabicDefault=1), so Name is Arabic and LatinName English.
    static final String SCRIPT = """
        create table backend (KeyName text primary key, Name text);
        insert into backend values ('MinVersion', '1');
        insert into backend values ('AdsVersion', '1');

        create table images (GUID text primary key, Data blob);

        create table companies (ID integer primary key, Folder text, Ord integer,
          name text, nameAr text, description text, descriptionAr text, guid text,
          isAllowEntry integer, groupsColumn integer, matsColumn integer, isGallery integer,
          isBranches integer, isBarcode integer, isHidePrice integer, isShowNote integer,
          isArabicDefault integer, isShowEmail integer, isTwitter integer, isUnity integer,
          isUseRightAutoLang integer, isDemoShop integer, isAbout integer, isKeepScreen integer,
          colorLCD integer, priceCode text, typeFileWeb text, databaseWeb text, usernameWeb text,
          passwordWeb text, country text, paypalClientID text, countPhone integer, payTypeDef integer,
          isActivationPhone integer, isPriceWholesale integer, activationPhoneUser text,
          activationPhonePass text, webUrl text, isShowPayType integer);
        insert into companies values (1, 'shop1', 1, 'Taldavik Market', 'سوق تالدافيك',
          'Fresh food and drinks', 'أغذية ومشروبات طازجة', 'C0A80001-5A1E-4C8B-9B1E-000000000001',
          1, 3, 2, 1, 1, 1, 0, 1, 1, 1, 0, 1, 1, 0, 1, 0,
          3046706, 'USD', '.png', 'shop1', 'shopuser', 'shoppass1', 'US', '', 7, 0, 0, 1, '', '', '', 0);
        insert into companies values (2, 'shop2', 2, 'Lezzet Bakery', 'مخبز لذت',
          'Bread and pastry', 'خبز ومعجنات', 'C0A80001-5A1E-4C8B-9B1E-000000000002',
          1, 2, 2, 1, 0, 1, 0, 1, 1, 1, 0, 1, 1, 0, 1, 0,
          14878227, 'USD', '.png', 'shop2', 'shopuser', 'shoppass2', 'US', '', 7, 0, 1, 0, 'lezzet', 'smspass2', '', 1);

        create table ads (ID integer primary key, Ty text, NameEn text, NameAr text, Package text);
        insert into ads values (1, 'general_new', 'Lezzet', 'لذت', 'com.taldavik.lezzet');
        insert into ads values (2, 'general_new', 'Grand Manar', 'غراند منار', 'com.taldavik.grandmanar');

        create table options (KeyName text primary key, Name text);
        insert into options values ('Version', '1');
        insert into options values ('webMessage0', 'أهلا بكم في سوقنا');
        insert into options values ('webMessage1', 'توصيل مجاني فوق 50');
        insert into options values ('webLatinMessage0', 'Welcome to our market');
        insert into options values ('webLatinMessage1', 'Free delivery over 50');
        insert into options values ('webUpdateImageGUID', '5D1B7C20-0000-4000-8000-000000000001');
        insert into options values ('isWebReceive', '1');
        insert into options values ('minimumOrderShop', '5');
        insert into options values ('shippingAmountShop', '2.5');
        insert into options values ('webUrl', '');

        create table gallery (GUID text primary key, Number integer, Name text, LatinName text,
          MaterialGUID text, Ord integer, IsView integer, IsImage integer);
        insert into gallery values ('A0000000-0000-4000-8000-000000000001', 1, 'عرض التفاح', 'Apple offer',
          'D0000000-0000-4000-8000-000000000001', 1, 1, 1);
        insert into gallery values ('A0000000-0000-4000-8000-000000000002', 2, 'عصير طازج', 'Fresh juice',
          'D0000000-0000-4000-8000-000000000004', 2, 1, 1);

        create table groups (GUID text primary key, Number integer, Name text, LatinName text,
          ParentGUID text, Ord integer, MaterialsCells integer, IsView integer, IsImage integer);
        insert into groups values ('B0000000-0000-4000-8000-000000000001', 1, 'أغذية', 'Food',
          '00000000-0000-0000-0000-000000000000', 1, 0, 1, 1);
        insert into groups values ('B0000000-0000-4000-8000-000000000002', 2, 'مشروبات', 'Drinks',
          '00000000-0000-0000-0000-000000000000', 2, 0, 1, 1);
        insert into groups values ('B0000000-0000-4000-8000-000000000003', 3, 'فواكه', 'Fruit',
          'B0000000-0000-4000-8000-000000000001', 1, 2, 1, 1);
        insert into groups values ('B0000000-0000-4000-8000-000000000004', 4, 'خضار', 'Vegetables',
          'B0000000-0000-4000-8000-000000000001', 2, 0, 1, 1);
        insert into groups values ('B0000000-0000-4000-8000-000000000005', 5, 'عصير', 'Juice',
          'B0000000-0000-4000-8000-000000000002', 1, 0, 1, 1);
        insert into groups values ('B0000000-0000-4000-8000-000000000006', 6, 'ماء', 'Water',
          'B0000000-0000-4000-8000-000000000002', 2, 0, 1, 0);
        insert into groups values ('B0000000-0000-4000-8000-000000000007', 7, 'مخبوزات', 'Bakery',
          '00000000-0000-0000-0000-000000000000', 3, 0, 1, 0);
        insert into groups values ('B0000000-0000-4000-8000-000000000008', 8, 'خبز', 'Bread',
          'B0000000-0000-4000-8000-000000000007', 1, 0, 1, 0);
        insert into groups values ('B0000000-0000-4000-8000-000000000009', 9, 'خبز مسطح', 'Flatbread',
          'B0000000-0000-4000-8000-000000000008', 1, 0, 1, 0);
        insert into groups values ('B0000000-0000-4000-8000-00000000000A', 10, 'خبز بيتا', 'Pita',
          'B0000000-0000-4000-8000-000000000009', 1, 0, 1, 0);

        create table mats (GUID text primary key, Number integer, Name text, LatinName text,
          DefUnit integer, Price real, Price2 real, Price3 real, Price4 real, Price5 real,
          Offer real, Offer2 real, Offer3 real, Offer4 real, Offer5 real,
          Wholesale real, Wholesale2 real, Wholesale3 real, Wholesale4 real, Wholesale5 real,
          Barcode text, Barcode2 text, Barcode3 text, Barcode4 text, Barcode5 text,
          Unity text, Unit2 text, Unit3 text, Unit4 text, Unit5 text,
          Unit2Fact real, Unit3Fact real, Unit4Fact real, Unit5Fact real,
          Size text, GroupGUID text, Notes text, Ord integer, IsView integer, IsImage integer);
        insert into mats values ('D0000000-0000-4000-8000-000000000001', 1, 'تفاح', 'Apple',
          0, 1.5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1.2, 0, 0, 0, 0,
          '6290000000011', '', '', '', '', 'كغ', '', '', '', '', 0, 0, 0, 0,
          '1 kg', 'B0000000-0000-4000-8000-000000000003', 'Red apples', 1, 1, 1);
        insert into mats values ('D0000000-0000-4000-8000-000000000002', 2, 'موز', 'Banana',
          0, 2.0, 0, 0, 0, 0, 2.25, 0, 0, 0, 0, 1.6, 0, 0, 0, 0,
          '6290000000028', '', '', '', '', 'كغ', '', '', '', '', 0, 0, 0, 0,
          '1 kg', 'B0000000-0000-4000-8000-000000000003', 'On offer this week', 2, 1, 1);
        insert into mats values ('D0000000-0000-4000-8000-000000000003', 3, 'طماطم', 'Tomato',
          0, 1.25, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1.0, 0, 0, 0, 0,
          '6290000000035', '', '', '', '', 'كغ', '', '', '', '', 0, 0, 0, 0,
          '1 kg', 'B0000000-0000-4000-8000-000000000004', '', 1, 1, 0);
        insert into mats values ('D0000000-0000-4000-8000-000000000004', 4, 'عصير برتقال', 'Orange juice',
          0, 3.0, 16.0, 0, 0, 0, 0, 17.0, 0, 0, 0, 2.5, 14.0, 0, 0, 0,
          '6290000000042', '6290000000059', '', '', '', 'علبة', 'كرتونة', '', '', '', 6, 0, 0, 0,
          '1 L', 'B0000000-0000-4000-8000-000000000005', '', 1, 1, 1);
        insert into mats values ('D0000000-0000-4000-8000-000000000005', 5, 'ماء', 'Still water',
          0, 0.5, 5.0, 0, 0, 0, 0, 0, 0, 0, 0, 0.4, 4.5, 0, 0, 0,
          '6290000000066', '6290000000073', '', '', '', 'قنينة', 'حزمة', '', '', '', 12, 0, 0, 0,
          '0.5 L', 'B0000000-0000-4000-8000-000000000006', '', 1, 1, 1);
        insert into mats values ('D0000000-0000-4000-8000-000000000006', 6, 'كرز', 'Cherry',
          0, 6.0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5.0, 0, 0, 0, 0,
          '6290000000080', '', '', '', '', 'كغ', '', '', '', '', 0, 0, 0, 0,
          '1 kg', 'B0000000-0000-4000-8000-000000000003', 'Out of season', 3, 0, 0);

        create table description (ID integer primary key, MatGUID text, Html text);
        insert into description values (1, 'D0000000-0000-4000-8000-000000000001',
          '<h1>Apple</h1><p>Crisp red apples from local farms.</p>');
        insert into description values (2, 'D0000000-0000-4000-8000-000000000004',
          '<h1>Orange juice</h1><p>Freshly pressed, no sugar added. A box holds 6 bottles.</p>');

        create table customers (GUID text primary key, Number integer, Name text, LatinName text,
          Address text, Address2 text, Phone text, Mobile text, Email text, Password text,
          Fingerprint text, Latitude text, Longitude text, DefPrice integer, IsActive integer);
        insert into customers values ('F0000000-0000-4000-8000-000000000001', 1, 'سام كارتر', 'Sam Carter',
          '12 Market Street', '', '5550101', '5550102', 'sam@example.com', 'secret1',
          '', '', '', 0, 1);

        create table register (ID integer primary key, Number integer, FirstName text, LastName text,
          Password text, Address text, Address2 text, Latitude text, Longitude text, Fingerprint text,
          Email text, Phone text, Mobile text, IndexUpdate integer);
        insert into register values (1, 1, 'Lina', 'Haddad', 'secret2', '4 Harbour Road', '', '', '', '',
          'lina@example.com', '5550201', '5550202', 0);

        create table sms (ID integer primary key autoincrement, Phone text, Text text, Date text);

        create table orders (ID integer primary key autoincrement, CustGUID text, Date text, Notes text,
          BillGUID text, PayType integer, AddressID integer, IsEnable integer);
        create table orderitems (ID integer primary key autoincrement, OrderID integer, MatGUID text,
          Qty real, Price real, Unity integer, Notes text);
        create table payments (ID integer primary key autoincrement, CustGUID text, BillGUID text,
          Reference text, Date text, Money real);
        create table statebill (ID integer primary key autoincrement, BillGUID text, State integer, Notes text);
        create table uploads (ID integer primary key autoincrement, Name text, Data text);

        create table branches (GUID text primary key, Number integer, Name text, LatinName text,
          Address text, Email text, Phone text, Mobile text, Notes text, Latitude real, Longitude real,
          Ord integer, IsImage integer, IsActive integer);
        insert into branches values ('E0000000-0000-4000-8000-000000000001', 1, 'الفرع الرئيسي', 'Main branch',
          '12 Market Street', 'shop@example.com', '5550100', '5550103', 'Open 8:00-22:00',
          33.5138, 36.2765, 1, 1, 1);
        """;
}
