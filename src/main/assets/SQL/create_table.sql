CREATE TABLE IF NOT EXISTS t_sync_task_record (
    f_id                   TEXT PRIMARY KEY,
    f_module_code          TEXT,
    f_sync_type            TEXT,
    f_status               TEXT,
    f_status1              TEXT,
    f_status2              TEXT,
    f_sync_request_content TEXT,
    f_response_code        TEXT,
    f_response_code1       TEXT,
    f_response_code2       TEXT,
    f_response_message     TEXT,
    f_response_message1    TEXT,
    f_response_message2    TEXT,
    f_last_update_time     TEXT,
    f_last_update_time1    TEXT,
    f_last_update_time2    TEXT,
    f_create_time          TEXT,
    f_is_delete            TEXT DEFAULT '0',
    f_upload_image_channel TEXT,
    f_upload_photoes       TEXT
);
CREATE TABLE IF NOT EXISTS t_sync_task_record_detail (
    f_id         TEXT PRIMARY KEY,
    f_task_id    TEXT,
    f_table_name TEXT,
    f_table_id   TEXT
);
CREATE TABLE IF NOT EXISTS t_sync_image_upload (
    f_id         TEXT PRIMARY KEY,
    f_task_id    TEXT,
    f_photo_id   TEXT,
    f_photo_url  TEXT,
    f_table_name TEXT,
    f_model_code TEXT,
    f_is_delete  TEXT DEFAULT '0'
);
CREATE TABLE IF NOT EXISTS t_table_metadata (
    f_id               INTEGER PRIMARY KEY AUTOINCREMENT,
    f_table_name       TEXT,
    f_server_type      TEXT,
    f_table_definition TEXT,
    f_meta_data        TEXT
);
CREATE TABLE IF NOT EXISTS t_sync_table_time (
    f_table_name     TEXT,
    f_server_type    TEXT,
    f_last_sync_time TEXT,
    PRIMARY KEY (f_table_name, f_server_type)
);
CREATE TABLE IF NOT EXISTS t_sync_object_sql_template (
    f_id          INTEGER PRIMARY KEY AUTOINCREMENT,
    f_module_code TEXT,
    f_table_name  TEXT,
    f_server_type TEXT,
    f_is_down     TEXT
);
CREATE TABLE IF NOT EXISTS MS41_GPSAutoCollect (
    TID         TEXT PRIMARY KEY,
    Longitude   TEXT,
    Latitude    TEXT,
    CollectTime TEXT,
    IsDelete    TEXT DEFAULT '0'
);
CREATE TABLE IF NOT EXISTS CM01_LesseeCM (
    TID           TEXT PRIMARY KEY,
    Code          TEXT,
    Value         TEXT,
    Name          TEXT,
    DomainID      TEXT,
    IsDelete      TEXT,
    f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS05_Menu (
    TID       TEXT PRIMARY KEY,
    MenuUrl   TEXT,
    MenuName  TEXT,
    Sequence  TEXT,
    ParentID  TEXT,
    IsEnabled TEXT DEFAULT '1',
    DomainID  TEXT,
    IsDelete  TEXT DEFAULT '0'
);
CREATE TABLE IF NOT EXISTS RS03_Role_Menu (
    TID          TEXT PRIMARY KEY,
    RoleID       TEXT,
    MenuID       TEXT,
    MenuUrl      TEXT,
    OperationKey TEXT,
    Sequence     TEXT,
    DomainID     TEXT,
    IsDelete     TEXT DEFAULT '0'
);

CREATE TABLE IF NOT EXISTS MS07_Customer (
    TID TEXT PRIMARY KEY, CustomerName TEXT, CustomerNumber TEXT, Contactor TEXT, ContactorDuty TEXT, ContactorPhone TEXT,
    ContactorTel TEXT, Fax TEXT, Address TEXT, LAT TEXT, LNG TEXT, Accuracy TEXT, Channel TEXT, ChainStore TEXT,
    CustomerLevelKey TEXT, CustomerTypeKey TEXT, CustormerCategoryKey TEXT, CustormerImage TEXT, StateRegionID TEXT,
    PaymentType TEXT, StatusKey TEXT, StatusDateTime TEXT, IsEnabled TEXT, IsAbleToTakeOver TEXT, AddAcountID TEXT, AddPersonID TEXT,
    AddPersonName TEXT, AddDate TEXT, CustomerAddDate TEXT, Remark TEXT, BlockID TEXT, NotVisitDayCount TEXT,
    TenDayVisitCount TEXT, MaxScore TEXT, MaxCodeCount TEXT, TargetScore TEXT, IsFeeCustomer TEXT, IsAsset TEXT,
    SalesVolumeMonthly TEXT, F01 TEXT, F02 TEXT, F03 TEXT, F04 TEXT, F05 TEXT, F11 TEXT, F12 TEXT, F13 TEXT, F14 TEXT,
    F15 TEXT, F16 TEXT, F17 TEXT, F18 TEXT, F19 TEXT, F21 TEXT, F22 TEXT, F23 TEXT, F24 TEXT, F25 TEXT, IsUpload TEXT,
    IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS RS07_Customer_User (
    TID TEXT PRIMARY KEY, CustomerID TEXT, AccountID TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS RS08_Org_Customer (
    TID TEXT PRIMARY KEY, OrgID TEXT, CustomerID TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS RS09_Customer_CustomerGroup (
    TID TEXT PRIMARY KEY, CustomerID TEXT, CustomerGroupID TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS RS11_Product_CustomerGroup (
    TID TEXT PRIMARY KEY, ProductID TEXT, CustomerGroupID TEXT, ProductStatus TEXT, ProductPrice TEXT, MinPrice TEXT,
    MaxPrice TEXT, DealerID TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS RS14_Route_Customer (
    TID TEXT PRIMARY KEY, RouteID TEXT, CustomerID TEXT, "Order" TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS RS37_Dealer_Cus (
    TID TEXT PRIMARY KEY, DealerID TEXT, CustomerID TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS RS53_CustomerWarehouse (
    TID TEXT PRIMARY KEY, CustomerID TEXT, WarehouseID TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS RS96_CustomerFocus (
    TID TEXT PRIMARY KEY, CustomerID TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS25_CustomerPic (
    TID TEXT PRIMARY KEY, CustomerID TEXT, PhotoURL TEXT, Sequence TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS10_Warehouse (
    TID TEXT PRIMARY KEY, WarehouseName TEXT, IsEnabled TEXT, IsVehicle TEXT, F11 TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS206_DisableCustomerApply (
    TID TEXT PRIMARY KEY, ApplyAccountID TEXT, ApplyCustomerID TEXT, ApplyDateTime TEXT, ApplyPersonID TEXT,
    ApplyPlatform TEXT, ApplyReasonKey TEXT, ApplyRemark TEXT, AuditAccountID TEXT, AuditDateTime TEXT,
    AuditPersonID TEXT, RepeatCustomerID TEXT, StatusKey TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS84_DisableCustomerDetail (
    TID TEXT PRIMARY KEY, ApplyID TEXT, PhotoUrl TEXT, Sequence TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS BAIXIANG01_CustomerClose (
    TID TEXT PRIMARY KEY, CustomerID TEXT, CloseKey TEXT, CheckRemark TEXT, IsCheck TEXT, SubmitDate TEXT,
    SubmitAccountID TEXT, SubmitPersonID TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS295_AddCustomerAudit (
    TID TEXT PRIMARY KEY, CustomerID TEXT, AuditRemark TEXT, AuditDateTime TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS317_CustomerChannelModify (
    TID TEXT PRIMARY KEY, CustomerID TEXT, OldChannel TEXT, NewChannel TEXT, ApplyAccountID TEXT, ApplyPersonID TEXT,
    ApplyDateTime TEXT, AuditStatus TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS288_CusLevelUpRecord (
    TID TEXT PRIMARY KEY, WorkRecordID TEXT, CustomerID TEXT, CustomerLevelKey TEXT, UpTag TEXT, ApplyDateTime TEXT,
    ApplyRemark TEXT, AuditStatus TEXT, AuditAccountID TEXT, AuditPersonID TEXT, AuditPersonName TEXT, AuditDate TEXT,
    AuditRemark TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS123_CusLevelUpPic (
    TID TEXT PRIMARY KEY, MS288ID TEXT, PhotoURL TEXT, Sequence TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS105_CusCommentLog (
    TID TEXT PRIMARY KEY, OptAccountID TEXT, OptPersonID TEXT, OptPersonName TEXT, OptDateTime TEXT, CusCommentID TEXT,
    BeforeStatus TEXT, AfterStatus TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS06_Product (
    TID TEXT PRIMARY KEY, ProductName TEXT, ProductShortName TEXT, ProductNumber TEXT, ProductCategoryKey TEXT,
    ProductTypeKey TEXT, BarCode TEXT, SKU TEXT, CostPrice TEXT, F39 TEXT, IsEnabled TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS118_OrderGoods (
    TID TEXT PRIMARY KEY, UseTypeKey TEXT, CustomerID TEXT, CustomerName TEXT, VisitID TEXT, TotalSum TEXT,
    VehicleID TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS44_OrderGoodsDetail (
    TID TEXT PRIMARY KEY, OrderGoodsID TEXT, ProductID TEXT, ProductName TEXT, Unit TEXT, Spec TEXT, BarCode TEXT,
    Batch TEXT, StockSatus TEXT, UseTypeKey TEXT, AwardTypeKey TEXT, Count TEXT, Price TEXT, Promotion_Content TEXT,
    Promotion_StartDateTime TEXT, Promotion_EndDateTime TEXT, Promotion_IsEnabled TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS218_CustomerVisitDateTime (
    TID TEXT PRIMARY KEY, CustomerID TEXT, VisitDate TEXT, LastVisitDate TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS99_CustomerBill (
    TID TEXT PRIMARY KEY, CustomerID TEXT, VisitID TEXT, VehicleID TEXT, BillNumber TEXT, PaidMoney TEXT,
    OptAccountID TEXT, OptPersonID TEXT, OptDate TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS223_FinanceFee (
    TID TEXT PRIMARY KEY, CustomerID TEXT, VisitID TEXT, FeeCategoryKey TEXT, FeeSum TEXT, IsOffsetReceivables TEXT,
    ProductBelongKey TEXT, Remark TEXT, ClearAccountID TEXT, OptAccountID TEXT, OptPersonID TEXT, OptDate TEXT,
    IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS236_Replace (
    TID TEXT PRIMARY KEY, CustomerID TEXT, VisitID TEXT, OptAccountID TEXT, OptPersonID TEXT, OptDate TEXT,
    ReplaceInTotalSum TEXT, ReplaceOutTotalSum TEXT, ReplaceTotalDiff TEXT,
    IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS140_WorkRecordExt (
    TID TEXT PRIMARY KEY, CustomerGradeID TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS95_WorkRecordScore (
    TID TEXT PRIMARY KEY, VisitID TEXT, SelfScore TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS55_DailyWorkCategory (
    TID TEXT PRIMARY KEY, CategoryName TEXT, EnterType TEXT, AccountID TEXT, Sequence TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS RS33_DailyWorkGroup (
    TID TEXT PRIMARY KEY, CategoryID TEXT, GroupName TEXT, ModeKey TEXT, ObjectGroupID TEXT, KpiItemGroupID TEXT,
    Sequence TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS56_KpiItemGroup (
    TID TEXT PRIMARY KEY, GroupName TEXT, IsRequired TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS69_DailyWorkObject (
    TID TEXT PRIMARY KEY, Name TEXT, ParentID TEXT, ObjectGroupID TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS60_DailyWorkCollect (
    TID TEXT PRIMARY KEY, DailyWorkID TEXT, CategoryID TEXT, CustomerID TEXT, Obj1ID TEXT, Obj2ID TEXT, CollectTime TEXT,
    AccountID TEXT, PersonID TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS16_DailyWorkCollectValue (
    TID TEXT PRIMARY KEY, MS60ID TEXT, ItemID TEXT, ItemName TEXT, ItemValue TEXT, ISPic TEXT, Sequence TEXT,
    IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS18_DailyWorkCollectPhoto (
    TID TEXT PRIMARY KEY, TS16ID TEXT, PhotoURL TEXT, Sequence TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS09_Vehicle (
    TID           TEXT PRIMARY KEY,
    VehicleNumber TEXT,
    WarehouseID   TEXT,
    PersonID      TEXT,
    Volume        TEXT,
    Weight        TEXT,
    StatusKey     TEXT,
    DomainID      TEXT,
    IsDelete      TEXT DEFAULT '0',
    f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS CM24_PersonPayType (
    TID           TEXT PRIMARY KEY,
    PersonID      TEXT,
    C208Key       TEXT,
    URLType       TEXT,
    URLText       TEXT,
    IsDelete      TEXT DEFAULT '0',
    f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS191_PrintDriveLog (
    TID                TEXT PRIMARY KEY,
    PersonID           TEXT,
    PersonName         TEXT,
    AccountID          TEXT,
    AccountName        TEXT,
    PhoneNumber        TEXT,
    PhoneModel         TEXT,
    PhoneSystemVersion TEXT,
    AppPlatformKey     TEXT,
    PrintDriveID       TEXT,
    PrintDriveName     TEXT,
    PrintID            TEXT,
    PrintInfo          TEXT,
    IsDelete           TEXT DEFAULT '0',
    f_server_type      TEXT
);
CREATE TABLE IF NOT EXISTS TS107_VisitPartnerDetail (
    TID           TEXT PRIMARY KEY,
    VisitRecordID TEXT,
    PersonID      TEXT,
    IsDelete      TEXT DEFAULT '0',
    f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS106_VehicleOutPartnerDetail (
    TID                   TEXT PRIMARY KEY,
    PersonID              TEXT,
    VehicleInOrOutNoteID  TEXT,
    IsDelete              TEXT DEFAULT '0',
    f_server_type         TEXT
);
CREATE TABLE IF NOT EXISTS RS112_Warehouse_Product (
    TID           TEXT PRIMARY KEY,
    WarehouseID   TEXT,
    SKU           TEXT,
    IsDelete      TEXT DEFAULT '0',
    f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS174_FeeAgreement (
    TID TEXT PRIMARY KEY, AccountID TEXT, PersonID TEXT, CustomerID TEXT, ActivityName TEXT, Amount TEXT, SingleAmount TEXT,
    CusBossPhone TEXT, CusBossSignature TEXT, StartDate TEXT, EndDate TEXT, FactEndDate TEXT, SingDate TEXT,
    TargetSocre TEXT, FactTargetSocre TEXT, FeeExChangeCount TEXT, FeeExChangeDay TEXT, FirstExChangeDate TEXT,
    FeeFlagKey TEXT, FeeLevelID TEXT, FeeNumber TEXT, FeePaymentConfigID TEXT, FeeStatus TEXT, PayPeriod TEXT,
    PayType TEXT, MakerAccountID TEXT, MakerDateTime TEXT, MakerPersonID TEXT, MakerPersonName TEXT, OptRemark TEXT,
    Remark TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS68_FeeAgreementDtl (
    TID TEXT PRIMARY KEY, FeeAgreementID TEXT, FeeItemID TEXT, FeeItemName TEXT, Amount TEXT, Count TEXT,
    SingleAmount TEXT, TargetSocre TEXT, UnitScore TEXT, IsUnqualified TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS71_FeeAgreementPic (
    TID TEXT PRIMARY KEY, FeeAgreementID TEXT, FeeAgreementDtlID TEXT, PhotoURL TEXT, Sequence TEXT, IsDelete TEXT,
    f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS255_RepairVisit (
    TID TEXT PRIMARY KEY, AccountID TEXT, PersonID TEXT, CustomerID TEXT, WorkRecordID TEXT, FeeVisitAuditID TEXT,
    AuditDate TEXT, AuditNGRemark TEXT, IsQualified TEXT, IsCompleteVisit TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS75_AssetPic (
    TID TEXT PRIMARY KEY, RS87ID TEXT, PhotoURL TEXT, Sequence TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS92_DeliveryOrder (
    TID TEXT PRIMARY KEY, AccountID TEXT, PersonID TEXT, PersonName TEXT, CustomerID TEXT, CustomerName TEXT,
    DealerID TEXT, DeliveryAccountID TEXT, DeliveryMoney TEXT, DeliveryOrderDate TEXT, Discount TEXT,
    FailedTypeKey TEXT, IsPrint TEXT, MakerAccountID TEXT, MakerDateTime TEXT, MakerPersonName TEXT, OrderDate TEXT,
    OrderNumber TEXT, OrderSource TEXT, OrderStatusKey TEXT, OrderType TEXT, Price TEXT, ProductName TEXT,
    ProductUnit TEXT, REQDeliverDate TEXT, Remark TEXT, SingleBackRemark TEXT, TotalSum TEXT, TotalSumByD TEXT,
    VisitID TEXT, WarehouseID TEXT, WarehouseName TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS52_CPRCollect (
    TID TEXT PRIMARY KEY, CustomerID TEXT, VisitRecordID TEXT, CollectDate TEXT, CollectAccountID TEXT,
    CollectPersonID TEXT, RS24ID TEXT, RS26ID TEXT, RS27ID TEXT, RS28ID TEXT, CPRItemName TEXT, ItemValue TEXT,
    Object1ID TEXT, Object1Name TEXT, Object1Type TEXT, Object2ID TEXT, Object2Name TEXT, Object2Type TEXT,
    IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS77_CPRCollectLast (
    TID TEXT PRIMARY KEY, CustomerID TEXT, VisitRecordID TEXT, CollectDate TEXT, CollectAccountID TEXT,
    CollectPersonID TEXT, RS24ID TEXT, RS26ID TEXT, RS27ID TEXT, RS28ID TEXT, CPRItemName TEXT, ItemValue TEXT,
    Object1ID TEXT, Object1Name TEXT, Object1Type TEXT, Object2ID TEXT, Object2Name TEXT, Object2Type TEXT,
    IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS17_CPRCollectPhoto (
    TID TEXT PRIMARY KEY, RecordID TEXT, CPRCollectID TEXT, ItemImageUrl TEXT, PhotoDateTime TEXT, PhotoTypeKey TEXT,
    IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS96_WorkCPRCollectScore (
    TID TEXT PRIMARY KEY, CPRCollectID TEXT, QCScore TEXT, SelfScore TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS RS28_CustomerGroup_CPRGroup (
    TID TEXT PRIMARY KEY, CustomerGroupID TEXT, AccountID TEXT, RS27ID TEXT, Place TEXT, ModeKey TEXT, IsRequired TEXT,
    Sequence TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS RS27_CPRObjectGroup_CPRGroup (
    TID TEXT PRIMARY KEY, CPRObjectGroupID TEXT, CPRGroupID TEXT, GroupName TEXT, Sequence TEXT, IsDelete TEXT,
    f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS RS26_CPRObjectGroup_CPRObject (
    TID TEXT PRIMARY KEY, CPRObjectGroupID TEXT, CPRObjectID TEXT, Sequence TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS RS24_CPRGroup_CPRItem (
    TID TEXT PRIMARY KEY, CPRGroupID TEXT, CPRItemID TEXT, IsRequired TEXT, Sequence TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS50_CPRItem (
    TID TEXT PRIMARY KEY, ItemName TEXT, ControlType TEXT, ItemData TEXT, IsCapture TEXT, Review TEXT,
    DownLimitScore TEXT, UpLimitScore TEXT, PhotoTypeKey TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS51_CPRObject (
    TID TEXT PRIMARY KEY, ObjectName TEXT, ObjectTypeKey TEXT, ParentID TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS RS22_Message_Recipient (
    TID          TEXT PRIMARY KEY,
    MessageID    TEXT,
    AccountID    TEXT,
    IsRead       TEXT,
    ReadDateTime TEXT,
    IsDelete     TEXT,
    IsUpload     TEXT
);
