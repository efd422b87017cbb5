-- The sample database R.raw.delicacy (scripts/android-res.sh builds it with sqlite3).
-- Stored formats that the app's code undoes when it reads a row:
--   ITEM_ADDRESS   digits 1<->4 and 2<->3 swapped (common/StrUtils);
--   ITEM_OPEN_TIME Base64 of the Base64 of the UTF-8 text (dao/FoodsDataOperator); the plain text is in the row's comment;
--   ITEM_LONGITUDE longitude + latitude/100 (dao/StringEncrypter; the list SQL subtracts it again).
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_TW');
CREATE TABLE delicacy (_id INTEGER PRIMARY KEY, ITEM_COUNTY char(20), ITEM_SECTION char(20), ITEM_NAME char(100),
  ITEM_PHONE char(40), ITEM_ADDRESS char(200), ITEM_MENU char(200), ITEM_OPEN_TIME char(255), ITEM_STAR_POINT INTEGER,
  ITEM_REMARK char(255), ITEM_COMMENT char(100), ITEM_LONGITUDE DOUBLE, ITEM_LATITUDE DOUBLE, ITEM_FOODTYPE char(40),
  ITEM_BACKUP_CAHR char(40), ITEM_BACKUP_INT INTEGER, ITEM_UNIQUE_ID char(255), ITEM_DISTANCE DOUBLE,
  ITEM_STORE_SCORE INTEGER, ITEM_THUMB_NUM INTEGER);
-- 1001 小巷牛肉麵: open 每日/11:00-14:00,17:00-21:00;週一公休
INSERT INTO delicacy VALUES (1001,'台北市','信義區','小巷牛肉麵','02-2720-1234','台北市信義區松仁路43號','牛肉麵;滷味','NXErUDVwZWxMekV4T2pBd0xURTBPakF3TERFM09qQXdMVEl4T2pBd08rbUFzZVM0Z09XRnJPUzhrUT09',0,'湯頭清甜','網友推薦',121.8171520,25.0352,'中式麵食','',0,'',0,88,40);
-- 1002 松壽素食坊: open 平日/10:30-20:00
INSERT INTO delicacy VALUES (1002,'台北市','信義區','松壽素食坊','02-2723-5678','台北市信義區松壽路34號','素便當;湯品','NWJtejVwZWxMekV3T2pNd0xUSXdPakF3',0,'無','網友精選',121.8153600,25.0360,'素食','',0,'',0,75,22);
-- 1003 夜貓宵夜粥: open 每日/18:00-02:00
INSERT INTO delicacy VALUES (1003,'台北市','信義區','夜貓宵夜粥','02-2345-6789','台北市信義區松德路22號','清粥小菜','NXErUDVwZWxMekU0T2pBd0xUQXlPakF3',0,'營業到深夜','網友推薦',121.8203300,25.0330,'台灣小吃 宵夜','',0,'',0,70,18);
-- 1004 信義義式廚房: open 每日/11:30-15:00,17:30-22:00
INSERT INTO delicacy VALUES (1004,'台北市','信義區','信義義式廚房','02-8786-1111','台北市信義區忠孝東路五段14號','義大利麵;披薩','NXErUDVwZWxMekV4T2pNd0xURTFPakF3TERFM09qTXdMVEl5T2pBdw==',0,'需訂位','月費推薦',121.8164100,25.0410,'異國料理 義式','',0,'',0,92,55);
-- 1005 象山咖啡館: open 假日/09:00-18:00;平日/10:00-18:00
INSERT INTO delicacy VALUES (1005,'台北市','信義區','象山咖啡館','02-2758-2222','台北市信義區信義路五段450號','手沖咖啡;鬆餅','NVlHSDVwZWxMekE1T2pBd0xURTRPakF3TytXNXMrYVhwUzh4TURvd01DMHhPRG93TUE9PQ==',0,'有插座','網友推薦',121.8193200,25.0320,'咖啡館 下午茶','',0,'',0,81,30);
-- 1006 吳興街臭豆腐: open 每日/16:00-23:00
INSERT INTO delicacy VALUES (1006,'台北市','信義區','吳興街臭豆腐','無','台北市信義區吳興街330號','臭豆腐','NXErUDVwZWxMekUyT2pBd0xUSXpPakF3',0,'無','無',121.8132900,25.0290,'台灣小吃','',0,'',0,65,12);
-- 1007 101鍋物: open 每日/11:00-23:00
INSERT INTO delicacy VALUES (1007,'台北市','信義區','101鍋物','02-8101-0101','台北市信義區市府路15號','麻辣鍋;鴛鴦鍋','NXErUDVwZWxMekV4T2pBd0xUSXpPakF3',0,'吃到飽方案','非凡美食',121.8143370,25.0337,'火鍋類 吃到飽','',0,'',0,84,41);
-- 1008 基隆路燒肉: open 每日/17:00-24:00
INSERT INTO delicacy VALUES (1008,'台北市','信義區','基隆路燒肉','02-2736-3333','台北市信義區基隆路一段478號','燒肉套餐','NXErUDVwZWxMekUzT2pBd0xUSTBPakF3',0,'','網友推薦',121.8084050,25.0405,'燒烤類 親友聚餐','',0,'',0,78,25);
-- 1009 永吉冰果室: open 每日/12:00-22:00;週二公休
INSERT INTO delicacy VALUES (1009,'台北市','信義區','永吉冰果室','02-2761-4444','台北市信義區永吉路204號','芒果冰;豆花','NXErUDVwZWxMekV5T2pBd0xUSXlPakF3TyttQXNlUzZqT1dGck9TOGtRPT0=',0,'夏季限定芒果','網友推薦',121.8214500,25.0450,'冰品飲料','',0,'',0,72,19);
-- 1010 市府港式點心: open 無
INSERT INTO delicacy VALUES (1010,'台北市','信義區','市府港式點心','02-2722-5555','台北市信義區市府路4號','燒賣;蝦餃','NTRTaA==',0,'無','網友推薦',121.8148750,25.0375,'點心類 港式','',0,'',0,69,14);
-- 1011 東區日式拉麵: open 每日/11:30-14:30,17:30-21:30
INSERT INTO delicacy VALUES (1011,'台北市','大安區','東區日式拉麵','02-2771-6666','台北市大安區忠孝東路四段346號','豚骨拉麵','NXErUDVwZWxMekV4T2pNd0xURTBPak13TERFM09qTXdMVEl4T2pNdw==',0,'排隊名店','網友精選',121.8004160,25.0416,'異國料理 日韓料理 拉麵','',0,'',0,86,47);
-- 1012 大安早午餐: open 每日/07:00-15:00
INSERT INTO delicacy VALUES (1012,'台北市','大安區','大安早午餐','02-2703-7777','台北市大安區復興南路二段423號','班尼迪克蛋','NXErUDVwZWxMekEzT2pBd0xURTFPakF3',0,'無','網友推薦',121.7932900,25.0290,'早午餐 西點糕餅','',0,'',0,74,20);
-- 1013 敦南泰式小館: open 平日/11:30-21:00;假日/11:00-22:00
INSERT INTO delicacy VALUES (1013,'台北市','大安區','敦南泰式小館','02-2700-8888','台北市大安區敦化南路一段310號','打拋豬;綠咖哩','NWJtejVwZWxMekV4T2pNd0xUSXhPakF3TytXQmgrYVhwUzh4TVRvd01DMHlNam93TUE9PQ==',0,'微辣可調','網友推薦',121.7993850,25.0385,'異國料理 泰式 咖哩','',0,'',0,77,23);
-- 1014 安和牛排館: open 每日/17:00-22:00
INSERT INTO delicacy VALUES (1014,'台北市','大安區','安和牛排館','02-2755-9999','台北市大安區安和路一段66號','沙朗牛排','NXErUDVwZWxMekUzT2pBd0xUSXlPakF3',0,'','網友推薦',121.8023600,25.0360,'異國料理 牛排 美式','',0,'',0,80,26);
-- 1015 民生鐵板燒: open 每日/11:00-14:00,17:00-21:00
INSERT INTO delicacy VALUES (1015,'台北市','松山區','民生鐵板燒','02-2760-1212','台北市松山區民生東路五段88號','鐵板套餐','NXErUDVwZWxMekV4T2pBd0xURTBPakF3TERFM09qQXdMVEl4T2pBdw==',0,'','網友推薦',121.8105900,25.0590,'鐵板燒 中式料理','',0,'',0,71,15);
-- 1016 站前便當: open 每日/10:00-20:00
INSERT INTO delicacy VALUES (1016,'台北市','中正區','站前便當','02-2311-1313','台北市中正區忠孝西路一段50號','排骨便當;雞腿便當','NXErUDVwZWxMekV3T2pBd0xUSXdPakF3',0,'','網友推薦',121.7674650,25.0465,'中式料理','',0,'',0,73,21);
-- 1017 北車老麵店: open 平日/11:00-19:30;假日公休
INSERT INTO delicacy VALUES (1017,'台北市','中正區','北車老麵店','02-2381-1414','台北市中正區館前路48號','炸醬麵;餛飩湯','NWJtejVwZWxMekV4T2pBd0xURTVPak13TytXQmgrYVhwZVdGck9TOGtRPT0=',0,'','網友精選',121.7654550,25.0455,'中式麵食','',0,'',0,76,24);
-- 1018 南陽街早餐: open 每日/06:00-11:00
INSERT INTO delicacy VALUES (1018,'台北市','中正區','南陽街早餐','02-2331-1515','台北市中正區南陽街43號','蛋餅;豆漿','NXErUDVwZWxMekEyT2pBd0xURXhPakF3',0,'','網友推薦',121.7664400,25.0440,'早餐 台灣小吃','',0,'',0,68,13);
-- 1019 松仁親子餐廳: open 每日/10:00-21:00
INSERT INTO delicacy VALUES (1019,'台北市','信義區','松仁親子餐廳','02-2723-1616','台北市信義區松仁路400號','兒童餐;義大利麵','NXErUDVwZWxMekV3T2pBd0xUSXhPakF3',0,'有遊戲區','網友推薦',121.8188650,25.0365,'親子餐廳 異國料理','',0,'',0,79,17);
-- 1020 歇業老店: open 每日/10:00-20:00
INSERT INTO delicacy VALUES (1020,'台北市','信義區','歇業老店','02-2720-1717','台北市信義區松高路9號','滷肉飯','NXErUDVwZWxMekV3T2pBd0xUSXdPakF3',0,'','結束營業',121.8174000,25.0400,'台灣小吃','',0,'',0,50,3);
-- 1021 下架餐館: open 每日/11:00-20:00
INSERT INTO delicacy VALUES (1021,'台北市','信義區','下架餐館','02-2720-1818','台北市信義區松智路5號','咖哩飯','NXErUDVwZWxMekV4T2pBd0xUSXdPakF3',0,'','暫時下架',121.8163550,25.0355,'異國料理 咖哩','',0,'',0,55,4);
-- 1022 板橋西點麵包: open 每日/08:00-21:00
INSERT INTO delicacy VALUES (1022,'新北市','板橋區','板橋西點麵包','02-2960-1919','新北市板橋區文化路一段430號','菠蘿麵包;蛋糕','NXErUDVwZWxMekE0T2pBd0xUSXhPakF3',0,'','網友推薦',121.7151350,25.0135,'西點糕餅','',0,'',0,70,16);
-- 1023 中和滇緬小吃: open 每日/10:00-20:00;週三公休
INSERT INTO delicacy VALUES (1023,'新北市','中和區','中和滇緬小吃','02-2249-2020','新北市中和區華新街22號','米干;粑粑絲','NXErUDVwZWxMekV3T2pBd0xUSXdPakF3TyttQXNlUzRpZVdGck9TOGtRPT0=',0,'','網友推薦',121.7619900,24.9990,'異國料理 台灣小吃','',0,'',0,74,18);
-- 1024 鹽埕鴨肉飯: open 每日/07:00-14:00
INSERT INTO delicacy VALUES (1024,'高雄市','鹽埕區','鹽埕鴨肉飯','07-521-2121','高雄市鹽埕區瀨南街414號','鴨肉飯;鴨肉湯','NXErUDVwZWxMekEzT2pBd0xURTBPakF3',0,'','網友推薦',120.5112600,22.6260,'台灣小吃','',0,'',0,83,36);
-- 1025 六合夜市海產: open 每日/17:00-01:00
INSERT INTO delicacy VALUES (1025,'高雄市','新興區','六合夜市海產','07-285-2222','高雄市新興區六合二路66號','炒海瓜子;烤魚','NXErUDVwZWxMekUzT2pBd0xUQXhPakF3',0,'','網友精選',120.5273200,22.6320,'台灣小吃 宵夜 燒烤類','',0,'',0,78,28);
-- 1026 前金火鍋城: open 每日/11:00-23:00
INSERT INTO delicacy VALUES (1026,'高雄市','前金區','前金火鍋城','07-261-2323','高雄市前金區中正四路344號','石頭火鍋','NXErUDVwZWxMekV4T2pBd0xUSXpPakF3',0,'','網友推薦',120.5192900,22.6290,'火鍋類 火鍋','',0,'',0,75,20);
-- 1027 苓雅咖啡: open 每日/10:00-19:00
INSERT INTO delicacy VALUES (1027,'高雄市','苓雅區','苓雅咖啡','07-333-2424','高雄市苓雅區四維三路33號','拿鐵;戚風蛋糕','NXErUDVwZWxMekV3T2pBd0xURTVPakF3',0,'','非凡美食',120.5392000,22.6200,'咖啡館 下午茶','',0,'',0,72,14);
-- 1028 左營蔬食: open 平日/11:00-20:00;假日/11:00-21:00
INSERT INTO delicacy VALUES (1028,'高雄市','左營區','左營蔬食','07-556-2525','高雄市左營區博愛二路200號','蔬食套餐','NWJtejVwZWxMekV4T2pBd0xUSXdPakF3TytXQmgrYVhwUzh4TVRvd01DMHlNVG93TUE9PQ==',0,'','月費推薦',120.5296700,22.6670,'素食','',0,'',0,80,22);
-- 1029 草悟道茶館: open 每日/10:00-22:00
INSERT INTO delicacy VALUES (1029,'台中市','西區','草悟道茶館','04-2322-2626','台中市西區公益路68號','珍珠奶茶;茶點','NXErUDVwZWxMekV3T2pBd0xUSXlPakF3',0,'','網友推薦',120.9055100,24.1510,'冰品飲料 下午茶','',0,'',0,79,27);
-- 1030 信義吃到飽餐廳: open 每日/11:30-14:30,17:30-21:30
INSERT INTO delicacy VALUES (1030,'台北市','信義區','信義吃到飽餐廳','02-2722-2727','台北市信義區松壽路43號','自助餐','NXErUDVwZWxMekV4T2pNd0xURTBPak13TERFM09qTXdMVEl4T2pNdw==',0,'','EZTable',121.8168580,25.0358,'吃到飽 親友聚餐','',0,'',0,82,33);
-- 1031 頂新品牌食用油: open 無
INSERT INTO delicacy VALUES (1031,'頂新','頂新','頂新品牌食用油','無','無','食用油','NTRTaA==',0,'此品牌曾有食安紀錄','網友推薦 食安',0.0000000,0.0000,'其他','',0,'',0,0,0);
-- 1032 頂新品牌泡麵: open 無
INSERT INTO delicacy VALUES (1032,'頂新','頂新','頂新品牌泡麵','無','無','泡麵','NTRTaA==',0,'此品牌曾有食安紀錄','網友推薦 食安',0.0000000,0.0000,'其他','',0,'',0,0,0);
-- 1033 統一品牌豆漿: open 無
INSERT INTO delicacy VALUES (1033,'統一','統一','統一品牌豆漿','無','無','豆漿','NTRTaA==',0,'此品牌曾有食安紀錄','網友推薦 食安',0.0000000,0.0000,'其他','',0,'',0,0,0);
-- 1034 其它品牌醬油: open 無
INSERT INTO delicacy VALUES (1034,'其它','其它','其它品牌醬油','無','無','醬油','NTRTaA==',0,'此品牌曾有食安紀錄','網友推薦 食安',0.0000000,0.0000,'其他','',0,'',0,0,0);
