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
    f_is_delete  TEXT DEFAULT '0',
    f_remark     TEXT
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
    VisitTypeCustomerGroupID TEXT, CPRCategoryCustomerGroupID TEXT,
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
CREATE TABLE IF NOT EXISTS MS08_CustomerGroup (
    TID TEXT PRIMARY KEY, GroupName TEXT, GroupTypeKey TEXT, GroupLevel TEXT, ParentID TEXT, IsDefault TEXT, IsMapping TEXT,
    MappingGroupID TEXT, IsDelete TEXT, f_server_type TEXT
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
    TID TEXT PRIMARY KEY, WarehouseName TEXT, IsEnabled TEXT, IsVehicle TEXT, F11 TEXT, IsDelete TEXT, f_server_type TEXT,
    IsDefault TEXT
);
CREATE TABLE IF NOT EXISTS MS206_DisableCustomerApply (
    TID TEXT PRIMARY KEY, ApplyAccountID TEXT, ApplyCustomerID TEXT, ApplyDateTime TEXT, ApplyPersonID TEXT,
    ApplyPlatform TEXT, ApplyReasonKey TEXT, ApplyRemark TEXT, AuditAccountID TEXT, AuditDateTime TEXT,
    AuditPersonID TEXT, AuditRemark TEXT, RepeatCustomerID TEXT, StatusKey TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS84_DisableCustomerDetail (
    TID TEXT PRIMARY KEY, ApplyID TEXT, PhotoUrl TEXT, Sequence TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS BAIXIANG01_CustomerClose (
    TID TEXT PRIMARY KEY, CustomerID TEXT, CloseKey TEXT, CheckRemark TEXT, IsCheck TEXT, SubmitDate TEXT,
    SubmitAccountID TEXT, SubmitPersonID TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS258_CusComment (
    TID TEXT PRIMARY KEY, CustomerID TEXT, CommentContent TEXT, Status TEXT, AccountID TEXT, PersonID TEXT,
    PersonName TEXT, AddDateTime TEXT, IsDelete TEXT, f_server_type TEXT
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
    ProductTypeKey TEXT, BarCode TEXT, SKU TEXT, CostPrice TEXT, F39 TEXT, IsEnabled TEXT, IsDelete TEXT, f_server_type TEXT,
    ProductBelongKey TEXT, ProductUnit TEXT, Spec TEXT, Batch TEXT, StandardPrice TEXT, MaxPrice TEXT, MinPrce TEXT,
    ImageUrl TEXT, Remark TEXT, OnSaleDateTime TEXT, "Order" TEXT,
    IsHaveBiggerPackage TEXT, ConvertRatio TEXT, PackageLevel TEXT,
    F16 TEXT, Origin TEXT, ProductUnitID TEXT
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
CREATE TABLE IF NOT EXISTS MS358_CustomerGrade (
    TID TEXT PRIMARY KEY, GradeName TEXT, IsEnabled TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS01_ProductPic (
    TID TEXT PRIMARY KEY, ProductID TEXT, PhotoURL TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS95_WorkRecordScore (
    TID TEXT PRIMARY KEY, VisitID TEXT, SelfScore TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS66_SalePromotion (
    TID TEXT PRIMARY KEY, PromotionName TEXT, OrgID TEXT, StartDateTime TEXT, EndDateTime TEXT, IsEnabled TEXT,
    IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS20_SalePromotionTypeA (
    TID TEXT PRIMARY KEY, SalePromotionID TEXT, ProductID TEXT, ProductCount TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS21_SalePromotionTypeB (
    TID TEXT PRIMARY KEY, SalePromotionID TEXT, Bill TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS22_SalePromotionWayA (
    TID TEXT PRIMARY KEY, SalePromotionID TEXT, ProductID TEXT, ProductCount TEXT, Wage TEXT, IsDelete TEXT,
    f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS23_SalePromotionWayB (
    TID TEXT PRIMARY KEY, SalePromotionID TEXT, Discount TEXT, IsDelete TEXT, f_server_type TEXT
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
CREATE TABLE IF NOT EXISTS MS57_DailyWorkKpiItem (
    TID TEXT PRIMARY KEY, KpiItemGroupID TEXT, ItemName TEXT, ControlType TEXT, ItemData TEXT, IsRequired TEXT,
    IsCapture TEXT, PhotoTypeKey TEXT, Sequence TEXT, IsDelete TEXT, f_server_type TEXT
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
    IsEnabled     TEXT DEFAULT '1',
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
    Remark TEXT, IsDelete TEXT, CostBenefitRatio TEXT, DataSource TEXT, FeeExecuteStatus TEXT, FeeType TEXT, MonthAmountAvgType TEXT, SalesVolumeMonthly TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS68_FeeAgreementDtl (
    TID TEXT PRIMARY KEY, FeeAgreementID TEXT, FeeItemID TEXT, FeeItemName TEXT, Amount TEXT, Count TEXT,
    SingleAmount TEXT, TargetSocre TEXT, UnitScore TEXT, IsUnqualified TEXT, IsDelete TEXT, PlaceInfo TEXT, Remark TEXT, f_server_type TEXT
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
    TID TEXT PRIMARY KEY, CPRSetID TEXT, CPRObjectGroupID TEXT, CPRGroupID TEXT, GroupName TEXT, Sequence TEXT, IsDelete TEXT,
    f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS RS26_CPRObjectGroup_CPRObject (
    TID TEXT PRIMARY KEY, CPRObjectGroupID TEXT, CPRObjectID TEXT, Sequence TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS RS24_CPRGroup_CPRItem (
    TID TEXT PRIMARY KEY, CPRGroupID TEXT, CPRItemID TEXT, IsRequired TEXT, Sequence TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS50_CPRItem (
    TID TEXT PRIMARY KEY, ScoreRule TEXT, ItemName TEXT, ControlType TEXT, ItemData TEXT, IsCapture TEXT, Review TEXT,
    DownLimitScore TEXT, UpLimitScore TEXT, PhotoTypeKey TEXT, IsDelete TEXT, f_server_type TEXT,
    CPRItemName TEXT, ControlTypeKey TEXT, IsEnabled TEXT
);
CREATE TABLE IF NOT EXISTS MS51_CPRObject (
    TID TEXT PRIMARY KEY, IconUrl TEXT, ObjectName TEXT, ObjectTypeKey TEXT, ParentID TEXT, IsDelete TEXT, f_server_type TEXT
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
CREATE TABLE IF NOT EXISTS SCM03_SystemKey (
    TID           TEXT PRIMARY KEY,
    CodeCategory  TEXT,
    Key           TEXT,
    Value         TEXT,
    LanguageKey   TEXT,
    Sequence      TEXT,
    IsEnabled     TEXT DEFAULT '1',
    IsDelete      TEXT DEFAULT '0',
    f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS SCM04_LesseeKey (
    TID           TEXT PRIMARY KEY,
    CodeCategory  TEXT,
    Key           TEXT,
    Value         TEXT,
    IsEdit        TEXT,
    ShowType      TEXT,
    LanguageKey   TEXT,
    Sequence      TEXT,
    IsEnabled     TEXT DEFAULT '1',
    IsDelete      TEXT DEFAULT '0',
    f_server_type TEXT,
    "Order"       TEXT,
    Remark        TEXT
);
CREATE TABLE IF NOT EXISTS SCM05_LesseeTreeKey (
    TID           TEXT PRIMARY KEY,
    CodeCategory  TEXT,
    Key           TEXT,
    Value         TEXT,
    ParentID      TEXT,
    LanguageKey   TEXT,
    Sequence      TEXT,
    IsEnabled     TEXT DEFAULT '1',
    IsDelete      TEXT DEFAULT '0',
    f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS SCM06_I18N (
    TID           TEXT PRIMARY KEY,
    MethodCode    TEXT,
    LanguageKey   TEXT,
    Value         TEXT,
    IsDelete      TEXT DEFAULT '0',
    f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS190_PrintDrive (
    TID            TEXT PRIMARY KEY,
    PrintDriveName TEXT,
    IsDelete       TEXT DEFAULT '0',
    f_server_type  TEXT
);
CREATE TABLE IF NOT EXISTS CM02_GPSConfig (
    TID                      TEXT PRIMARY KEY,
    BasePrecision            TEXT,
    CusNoGPSKey              TEXT,
    VisitGpsTimeout          TEXT,
    AttendanceNoGPSType      TEXT,
    VisitInValidDistanceType TEXT,
    VisitNoGPSType           TEXT,
    IsAutoGpsEnabled         TEXT,
    GpsCollectSec            TEXT,
    CollectIntervalSec       TEXT,
    VisitPrecision           TEXT,
    CustomerPrecision        TEXT,
    VisitValidDistance       TEXT,
    AttendancePrecision      TEXT,
    IsDelete                 TEXT DEFAULT '0',
    f_server_type            TEXT
);
CREATE TABLE IF NOT EXISTS SS16_StateRegion (
    TID           TEXT PRIMARY KEY,
    StateNumber   TEXT,
    StateCode     TEXT,
    StateName     TEXT,
    ParentCode    TEXT,
    Level         TEXT,
    IsDelete      TEXT DEFAULT '0',
    f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS95_CustomerBlock (
    TID           TEXT PRIMARY KEY,
    BlockNumber   TEXT,
    BlockName     TEXT,
    Remark        TEXT,
    IsEnabled     TEXT DEFAULT '1',
    IsDelete      TEXT DEFAULT '0',
    f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS01_Account (
    TID           TEXT PRIMARY KEY,
    AccountName   TEXT,
    PersonID      TEXT,
    RoleID        TEXT,
    OrgID         TEXT,
    IsEnabled     TEXT DEFAULT '1',
    IsLocked      TEXT,
    DomainID      TEXT,
    IsDelete      TEXT DEFAULT '0',
    f_server_type TEXT,
    AccountTypeKey TEXT, AccountLevelKey TEXT, BindType TEXT, IMEI TEXT, IMSI TEXT, IsLock TEXT, PWD TEXT,
    UnlockDateTime TEXT, WorkPlatform TEXT
);
CREATE TABLE IF NOT EXISTS MS02_Person (
    TID           TEXT PRIMARY KEY,
    NiceName             TEXT,
    Phone                TEXT,
    Email                TEXT,
    HeadImage            TEXT,
    IDCard               TEXT,
    F11                  TEXT,
    OrgID2               TEXT,
    DutyID               TEXT,
    WorkPhone            TEXT,
    PersonName    TEXT,
    AccountID     TEXT,
    OrgID         TEXT,
    Mobile        TEXT,
    Gender        TEXT,
    DomainID      TEXT,
    IsDelete      TEXT DEFAULT '0',
    f_server_type TEXT,
    Duty          TEXT,
    IsEnabled     TEXT DEFAULT '1',
    F05           TEXT
);
CREATE TABLE IF NOT EXISTS MS03_Organization (
    TID           TEXT PRIMARY KEY,
    OrgName       TEXT,
    OrgNumber     TEXT,
    OrgType       TEXT,
    ParentID      TEXT,
    IsEnabled     TEXT DEFAULT '1',
    DomainID      TEXT,
    IsDelete      TEXT DEFAULT '0',
    f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS04_Role (
    TID           TEXT PRIMARY KEY,
    RoleName      TEXT,
    RoleTypeKey   TEXT,
    IsSystem      TEXT,
    IsEnabled     TEXT DEFAULT '1',
    DomainID      TEXT,
    IsDelete      TEXT DEFAULT '0',
    f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS30_Order (
    TID TEXT PRIMARY KEY, OrderNumber TEXT, OrderDate TEXT, REQDeliverDate TEXT, CustomerID TEXT, CustomerName TEXT, DealerID TEXT, DealerName TEXT,
    AccountID TEXT, PersonID TEXT, OrderSource TEXT, TotalSum TEXT, Discount TEXT, Remark TEXT, VisitRecordID TEXT, OrderStatusKey TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS08_OrderDetail (
    TID TEXT PRIMARY KEY, OrderID TEXT, ProductID TEXT, ProductName TEXT, ProductUnit TEXT, Spec TEXT, Count TEXT, Price TEXT, Sum TEXT,
    UseTypeKey TEXT, SalePromotionID TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS33_Stock (
    TID TEXT PRIMARY KEY, WarehouseID TEXT, ProductID TEXT, StockSatus TEXT, Count TEXT, Batch TEXT, IsGood TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS182_ProductLastSalesPrice (
    TID TEXT PRIMARY KEY, CustomerID TEXT, ProductID TEXT, LastSalesPrice TEXT, LastSalesDateTime TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS RS06_ProductConvert (
    TID TEXT PRIMARY KEY, BigPackProductID TEXT, SamllPackProductID TEXT, ScaleFactor TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS CM11_BasiceDataConfig (
    TID TEXT PRIMARY KEY, ConfigType TEXT, FieldName TEXT, LableText TEXT, CtlTypeKey TEXT, DefValue TEXT, LesseeCodeCategory TEXT,
    ContentControlSetting TEXT, IsRequiredFill TEXT, IsCanBeAddApp TEXT, IsCanBeEditedApp TEXT, Sequence TEXT,
    CustormerCategoryKey TEXT, BaseTableKey TEXT, AttrType TEXT, IsValid TEXT DEFAULT '1',
    IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS173_PersonDayDim (
    TID                  TEXT PRIMARY KEY,
    PersonID             TEXT,
    WorkDate             TEXT,
    IsFinished           TEXT,
    FinishDateTime       TEXT,
    LastTaskID           TEXT,
    LastUpdateDateTime   TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS40_Message (
    TID                  TEXT PRIMARY KEY,
    Title                TEXT,
    ContentText          TEXT,
    SendDateTime         TEXT,
    StartDate            TEXT,
    EndDate              TEXT,
    SendPersonName       TEXT,
    IsReply              TEXT,
    MessageTypeKey       TEXT,
    Url                  TEXT,
    Count                TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS41_MessageReply (
    TID                  TEXT PRIMARY KEY,
    MessageID            TEXT,
    ReplyAccountID       TEXT,
    ReplyPersonID        TEXT,
    ReplyPersonName      TEXT,
    ReplyDateTime        TEXT,
    ReplyText            TEXT,
    ReplyType            TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS TS15_MessageReply (
    TID                  TEXT PRIMARY KEY,
    MessageID            TEXT,
    ReplyAccountID       TEXT,
    ReplyPersonID        TEXT,
    ReplyPersonName      TEXT,
    ReplyDateTime        TEXT,
    ReplyText            TEXT,
    ReplyType            TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS42_MessageAppendix (
    TID                  TEXT PRIMARY KEY,
    MessageID            TEXT,
    AppendixName         TEXT,
    AppendixSize         TEXT,
    AppendixUrl          TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS221_AccountOftenProduct (
    TID                  TEXT PRIMARY KEY,
    AccountID            TEXT,
    ProductID            TEXT,
    SKU                  TEXT,
    "Order"              TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS320_Block (
    TID                  TEXT PRIMARY KEY,
    BlockName            TEXT,
    PinXiangID           TEXT,
    DutyGroupID          TEXT,
    DealerID             TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS20_Route (
    TID                  TEXT PRIMARY KEY,
    RouteName            TEXT,
    RouteType            TEXT,
    CycleID              TEXT,
    BlockID              TEXT,
    ValidDate            TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS22_RouteCycle (
    TID                  TEXT PRIMARY KEY,
    AccountID            TEXT,
    StartDate            TEXT,
    EndDate              TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS19_VisitPlan (
    TID                  TEXT PRIMARY KEY,
    PersonID             TEXT,
    AccountID            TEXT,
    CustomerID           TEXT,
    RouteID              TEXT,
    VisitDate            TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS169_RouteUseRecord (
    TID                  TEXT PRIMARY KEY,
    PersonID             TEXT,
    AccountID            TEXT,
    RouteID              TEXT,
    RouteName            TEXT,
    RouteType            TEXT,
    WorkTemplateID       TEXT,
    VisitDate            TEXT,
    LineCusCount         TEXT,
    BlockID              TEXT,
    PinXiangID           TEXT,
    DutyGroupID          TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS140_WorkRecord (
    TID                  TEXT PRIMARY KEY,
    AccountID            TEXT,
    PersonID             TEXT,
    PersonName           TEXT,
    CustomerID           TEXT,
    CustomerName         TEXT,
    WorkTemplateID       TEXT,
    WorkStepGroupID      TEXT,
    RS65ID               TEXT,
    RouteID              TEXT,
    RoutePlanID          TEXT,
    DeliveryTaskID       TEXT,
    VehicleID            TEXT,
    WorkDate             TEXT,
    StartDateTime        TEXT,
    EndDateTime          TEXT,
    LAT                  TEXT,
    LNG                  TEXT,
    Accuracy             TEXT,
    Location             TEXT,
    EndLAT               TEXT,
    EndLNG               TEXT,
    EndAccuracy          TEXT,
    EndLocation          TEXT,
    IsOutLine            TEXT,
    OrderDate            TEXT,
    OrderStatusValue     TEXT,
    TotalSum             TEXT,
    PhoneModel           TEXT,
    Remark               TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS142_WorkRecordScore (
    TID                  TEXT PRIMARY KEY,
    WorkRecordID         TEXT,
    SelfScore            TEXT,
    FactScore            TEXT,
    ScoreStatus          TEXT,
    IsQcCheck            TEXT,
    IsValid              TEXT,
    StartDateTime        TEXT,
    EndDateTime          TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS137_WorkTemplate (
    TID                  TEXT PRIMARY KEY,
    WorkTemplateName     TEXT,
    WorkTypeKey          TEXT,
    PopRange             TEXT,
    ConfigObject         TEXT,
    IconURL              TEXT,
    Sequence             TEXT,
    WorkStartDate        TEXT,
    WorkEndDate          TEXT,
    Remark               TEXT,
    IsEnabled            TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS RS137_Role_WorkTemplate (
    TID                  TEXT PRIMARY KEY,
    RoleID               TEXT,
    WorkTemplateID       TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS139_WorkStep (
    TID                  TEXT PRIMARY KEY,
    WorkTemplateID       TEXT,
    WorkStepKey          TEXT,
    WorkStepTypeKey      TEXT,
    Config               TEXT,
    Sequence             TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS RS65_WorkTemplate_CustomerGroup_WorkStep (
    TID                  TEXT PRIMARY KEY,
    WorkTemplateID       TEXT,
    CustomerGroupID      TEXT,
    WorkStepID           TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS RS07_CustomerGroup_Customer (
    TID                  TEXT PRIMARY KEY,
    CustomerGroupID      TEXT,
    CustomerID           TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS46_VisitType (
    TID                  TEXT PRIMARY KEY,
    VisitTypeName        TEXT,
    Sequence             TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS RS46_VisitTypeCustomerGroup (
    TID                  TEXT PRIMARY KEY,
    VisitTypeID          TEXT,
    CustomerGroupID      TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS RS47_VisitTypeWorkStep (
    TID                  TEXT PRIMARY KEY,
    VisitTypeID          TEXT,
    WorkStepKey          TEXT,
    Sequence             TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS23_Visit (
    TID                  TEXT PRIMARY KEY,
    AccountID            TEXT,
    PersonID             TEXT,
    PersonName           TEXT,
    CustomerID           TEXT,
    CustomerInfoName     TEXT,
    VisitTypeID          TEXT,
    MS48ID               TEXT,
    VisitActivityID      TEXT,
    VisitStatus          TEXT,
    RouteID              TEXT,
    RoutePlanID          TEXT,
    DeliveryTaskID       TEXT,
    VehicleID            TEXT,
    StartDateTime        TEXT,
    EndDateTime          TEXT,
    LAT                  TEXT,
    LNG                  TEXT,
    Location             TEXT,
    IsOutLine            TEXT,
    Judge                TEXT,
    Remark               TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS ManagerDownOrganization (
    TID                  TEXT PRIMARY KEY,
    ID                   TEXT,
    Name                 TEXT,
    OrgName              TEXT,
    ParentID             TEXT,
    IsLeafNode           TEXT,
    Status               TEXT,
    DownTime             TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS257_WorkTask (
    TID                  TEXT PRIMARY KEY,
    PersonID             TEXT,
    TaskName             TEXT,
    TaskNumber           TEXT,
    TaskStatusKey        TEXT,
    StartDate            TEXT,
    EndDate              TEXT,
    Remark               TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS TS103_WorkTaskExec (
    TID                  TEXT PRIMARY KEY,
    WorkTaskID           TEXT,
    CustomerID           TEXT,
    CustomerName         TEXT,
    VisitID              TEXT,
    StartDateTime        TEXT,
    EndDateTime          TEXT,
    ExecDate             TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS TS104_WorkTaskStatusDetail (
    TID                  TEXT PRIMARY KEY,
    WorkTaskID           TEXT,
    TaskStatusKey        TEXT,
    OptDateTime          TEXT,
    OptAccountID         TEXT,
    OptPersonID          TEXT,
    OptPersonName        TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS141_WorkCPRCollect (
    TID                  TEXT PRIMARY KEY,
    WorkRecordID         TEXT,
    WorkDate             TEXT,
    RS27ID               TEXT,
    RS26ID               TEXT,
    RS24ID               TEXT,
    CPRItemID            TEXT,
    CPRItemName          TEXT,
    ItemValue            TEXT,
    Object1ID            TEXT,
    Object1Name          TEXT,
    Object1Type          TEXT,
    Object2ID            TEXT,
    Object2Name          TEXT,
    Object2Type          TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS143_WorkCPRCollectScore (
    TID                  TEXT PRIMARY KEY,
    WorkCPRCollectID     TEXT,
    SelfScore            TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS TS136_CodeCountDetail (
    TID                  TEXT PRIMARY KEY,
    WorkRecordID         TEXT,
    WorkCPRCollectID     TEXT,
    CPRItmeID            TEXT,
    CodeValue            TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS TS52_WorkCPRCollectPhoto (
    TID                  TEXT PRIMARY KEY,
    WorkRecordID         TEXT,
    WorkCPRCollectID     TEXT,
    CPRItemImageUrl      TEXT,
    PhotoDateTime        TEXT,
    PhotoTypeKey         TEXT,
    LAT                  TEXT,
    LNG                  TEXT,
    Accuracy             TEXT,
    Location             TEXT,
    Sequence             TEXT,
    Remark               TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS76_CPRCollectLast (
    TID                  TEXT PRIMARY KEY,
    VisitRecordID        TEXT,
    CustomerID           TEXT,
    CollectDate          TEXT,
    CollectAccountID     TEXT,
    CollectPersonID      TEXT,
    RS27ID               TEXT,
    RS26ID               TEXT,
    RS24ID               TEXT,
    MS50_TID             TEXT,
    MS50_ControlTypeKey  TEXT,
    MS51_TID             TEXT,
    CPRItemName          TEXT,
    ItemValue            TEXT,
    Object1ID            TEXT,
    Object1Name          TEXT,
    Object1Type          TEXT,
    Object2ID            TEXT,
    Object2Name          TEXT,
    Object2Type          TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS262_CodeCount (
    TID                  TEXT PRIMARY KEY,
    WorkRecordID         TEXT,
    CustomerID           TEXT,
    PersonID             TEXT,
    WorkDate             TEXT,
    CodeCount            TEXT,
    ExpandCodeCount      TEXT,
    CodeInfo             TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS350_WorkRecordSummary (
    TID                  TEXT PRIMARY KEY,
    WorkRecordID         TEXT,
    WorkTemplateID       TEXT,
    CustomerID           TEXT,
    PersonID             TEXT,
    WorkDate             TEXT,
    SelfScore            TEXT,
    FactScore            TEXT,
    CodeCount            TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS TS141_WorkRecordInfo (
    TID                  TEXT PRIMARY KEY,
    WorkRecordID         TEXT,
    WorkTemplateID       TEXT,
    CustomerID           TEXT,
    CustomerName         TEXT,
    PersonID             TEXT,
    PersonName           TEXT,
    StartDateTime        TEXT,
    EndDateTime          TEXT,
    SelfScore            TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS70_CPRCustomObject (
    TID                  TEXT PRIMARY KEY,
    RS27ID               TEXT,
    CPRSetID             TEXT,
    ObjectID             TEXT,
    PicUrl               TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS JML07_DutyCoinCutConfig (
    TID                  TEXT PRIMARY KEY,
    DutyID               TEXT,
    CutRate              TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS52_CPRSet (
    TID                  TEXT PRIMARY KEY,
    CPRSetName           TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS170_CustomerDim (
    TID                  TEXT PRIMARY KEY,
    CustomerID           TEXT,
    LastVisitDateTime    TEXT,
    VisitCount           TEXT,
    LastVisitDate        TEXT,
    CodeInfo             TEXT,
    PrevCodeInfo         TEXT,
    PrevCodeCount        TEXT,
    MaxCodeCount         TEXT,
    MaxScore             TEXT,
    TargetScore          TEXT,
    TenDayVisitCount     TEXT,
    TswkVisitCount       TEXT,
    TsMonthVisitCount    TEXT,
    CustomerGradeID      TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS TS05_BLLPic (
    TID                  TEXT PRIMARY KEY,
    FKTableKey           TEXT,
    FKID                 TEXT,
    PhotocURL            TEXT,
    PhotoType            TEXT,
    PhotoDateTime        TEXT,
    Remark               TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS15_AttendanceSet (
    TID                  TEXT PRIMARY KEY,
    SignInTime           TEXT,
    SignOutime           TEXT,
    LateDifftime         TEXT,
    LateAbsenteeismDifftime TEXT,
    LeaveDifftime        TEXT,
    LeaveAbsenteeismDifftime TEXT,
    MaxStartSignInDifftime TEXT,
    MaxEndSignOutDifftime TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS16_Attendance (
    TID                  TEXT PRIMARY KEY,
    AccountID            TEXT,
    PersonID             TEXT,
    PersonName           TEXT,
    AttendanceType       TEXT,
    AttendanceDateTime   TEXT,
    StatusKey            TEXT,
    SignInID             TEXT,
    LAT                  TEXT,
    LNG                  TEXT,
    Location             TEXT,
    Remark               TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS45_VacationSign (
    TID                  TEXT PRIMARY KEY,
    AccountID            TEXT,
    PersonID             TEXT,
    PersonName           TEXT,
    AttendanceType       TEXT,
    AttendanceDateTime   TEXT,
    StatusKey            TEXT,
    SignInID             TEXT,
    LAT                  TEXT,
    LNG                  TEXT,
    Accuracy             TEXT,
    Location             TEXT,
    Remark               TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS17_VacationRecord (
    TID                  TEXT PRIMARY KEY,
    AccountID            TEXT,
    PersonID             TEXT,
    PersonName           TEXT,
    VacationTypeKey      TEXT,
    ApplyDateTime        TEXT,
    StartDateTime        TEXT,
    EndDateTime          TEXT,
    LAT                  TEXT,
    LNG                  TEXT,
    Accuracy             TEXT,
    Location             TEXT,
    Remark               TEXT,
    ApprovalStatus       TEXT,
    ApprovalPersonName   TEXT,
    ApprovalDateTime     TEXT,
    ApprovalRemark       TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS18_OfficeRecord (
    TID                  TEXT PRIMARY KEY,
    AccountID            TEXT,
    PersonID             TEXT,
    PersonName           TEXT,
    VacationTypeKey      TEXT,
    ApplyDateTime        TEXT,
    StartDateTime        TEXT,
    EndDateTime          TEXT,
    LAT                  TEXT,
    LNG                  TEXT,
    Accuracy             TEXT,
    Location             TEXT,
    Remark               TEXT,
    ApprovalStatus       TEXT,
    ApprovalPersonName   TEXT,
    ApprovalDateTime     TEXT,
    ApprovalRemark       TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS207_PromotionPlan (
    TID                  TEXT PRIMARY KEY,
    PersonID             TEXT,
    CustomerID           TEXT,
    PromotionFlightID    TEXT,
    PlanDate             TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS208_PromotionFlight (
    TID                  TEXT PRIMARY KEY,
    FlightDesc           TEXT,
    WorkType             TEXT,
    AttendanceIn         TEXT,
    AttendanceOut        TEXT,
    LateDifftime         TEXT,
    LateAbsenteeismDifftime TEXT,
    LeaveDifftime        TEXT,
    LeaveAbsenteeismDifftime TEXT,
    MaxStartSignInDifftime TEXT,
    MaxEndSignOutDifftime TEXT,
    Remark               TEXT,
    IsDelete             TEXT,
    IsEnabled            TEXT DEFAULT '1',
    Sequence             TEXT
);
CREATE TABLE IF NOT EXISTS MS237_AttendanceCM (
    TID TEXT PRIMARY KEY, CmName TEXT, PromotionFlightID TEXT, IsDefault TEXT, EffectDistance TEXT, Accuracy TEXT,
    AttendanceIn TEXT, AttendanceOut TEXT, LateDifftime TEXT, LateAbsenteeismDifftime TEXT, LeaveDifftime TEXT,
    LeaveAbsenteeismDifftime TEXT, MaxStartSignInDifftime TEXT, MaxEndSignOutDifftime TEXT, Remark TEXT, Sequence TEXT,
    IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS RS101_ACMCustomer (
    TID TEXT PRIMARY KEY, AttendanceCMID TEXT, CustomerID TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS209_PromotionAttendance (
    TID                  TEXT PRIMARY KEY,
    AccountID            TEXT,
    PersonID             TEXT,
    CustomerID           TEXT,
    CustomerName         TEXT,
    PromotionFlightID    TEXT,
    AttendanceCMID       TEXT,
    AttendanceType       TEXT,
    SignTime             TEXT,
    SignLAT              TEXT,
    SignLNG              TEXT,
    SignLocation         TEXT,
    FaceValidated        TEXT,
    FaceValidatedScore   TEXT,
    FaceLiveness         TEXT,
    Sign                 TEXT,
    Remark               TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS180_LaunchPic (
    TID                  TEXT PRIMARY KEY,
    PicType              TEXT,
    ImageUrl             TEXT,
    StartDate            TEXT,
    EndDate              TEXT,
    Sequence             TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS06_ProductPic (
    TID                  TEXT PRIMARY KEY,
    ProductID            TEXT,
    PhotoURL             TEXT,
    Sequence             TEXT,
    IsDelete             TEXT
);
CREATE TABLE IF NOT EXISTS MS296_PromotionsPersonInfo (
    TID                  TEXT PRIMARY KEY,
    AccountID            TEXT,
    PersonID             TEXT,
    PersonName           TEXT,
    PersonPhone          TEXT,
    PersonIDCardNumber   TEXT,
    WorkDate             TEXT,
    IsDelete             TEXT
);

CREATE TABLE IF NOT EXISTS JML04_MustSellItemResult (
    TID TEXT PRIMARY KEY, Channel TEXT, DiffCount TEXT, DiffScore TEXT, IsDelete TEXT, ItemCode TEXT,
    ReachCount TEXT, ReachScore TEXT, TargetCount TEXT, TargetScore TEXT, WorkRecordID TEXT,
    f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS MS125_AwardCard (
    TID TEXT PRIMARY KEY, AwardCardName TEXT, AwardTypeKey TEXT, Coefficient TEXT, IsDelete TEXT,
    IsEnabled TEXT, MakerAccountID TEXT, MakerPersonName TEXT, PaySum TEXT, ProductBelongKey TEXT,
    f_server_type TEXT,
    IsValid TEXT, StartDate TEXT, EndDate TEXT
);

CREATE TABLE IF NOT EXISTS MS175_FeeItem (
    TID TEXT PRIMARY KEY, AssetNumberLength TEXT, ConfigObject TEXT, Digits TEXT, Factor TEXT,
    FeeExeEndDay TEXT, FeeExeStartDay TEXT, FeeItemEndDay TEXT, FeeItemGroupName TEXT, FeeItemKey TEXT,
    FeeItemName TEXT, FeeItemNumber TEXT, FeeItemShortName TEXT, FeeItemStartDay TEXT, IsAsset TEXT,
    IsDelete TEXT, MaxIntervalMonth TEXT, MinCount TEXT, PlaceInfoConfig TEXT, Remark TEXT, ShowColor TEXT,
    Unit TEXT, IsEnabled TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS MS177_FeeProduct (
    TID TEXT PRIMARY KEY, Count TEXT, Digits TEXT, Factor TEXT, FeeItemID TEXT, FeeTagKey TEXT, IsDelete TEXT,
    IsEnabled TEXT, Price TEXT, ProductName TEXT, ProductNumber TEXT, Remark TEXT, Unit TEXT,
    f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS MS183_AssetType (
    TID TEXT PRIMARY KEY, IsDelete TEXT, TypeName TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS MS184_Asset (
    TID TEXT PRIMARY KEY, AssetName TEXT, AssetNumber TEXT, AssetTypeID TEXT, BrandTypeKey TEXT,
    CustomerID TEXT, DealerID TEXT, F01 TEXT, F02 TEXT, F03 TEXT, F04 TEXT, F05 TEXT, F11 TEXT, F12 TEXT,
    F13 TEXT, F14 TEXT, F15 TEXT, F16 TEXT, F17 TEXT, F18 TEXT, F19 TEXT, F21 TEXT, F22 TEXT, F23 TEXT,
    F24 TEXT, F25 TEXT, FeeAgreementID TEXT, FirstLaunchDate TEXT, IsDelete TEXT, IsEnabled TEXT,
    LaunchDate TEXT, LaunchPersonID TEXT, LostDate TEXT, LostPersonID TEXT, Remark TEXT, StatusKey TEXT,
    ThemeTypeKey TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS MS214_SalePut (
    TID TEXT PRIMARY KEY, AuditAccountID TEXT, AuditDate TEXT, AuditPersonID TEXT, AuditPersonName TEXT,
    AuditRemark TEXT, FactCoin TEXT, IsDelete TEXT, OrgID TEXT, PutAccountID TEXT, PutDate TEXT,
    PutPersonID TEXT, PutPersonName TEXT, PutType TEXT, StatusKey TEXT, SumCoin TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS MS284_SalePutFeeType (
    TID TEXT PRIMARY KEY, IsDelete TEXT, Key TEXT, Name TEXT, Operation TEXT, IsEnabled TEXT, IsEdit TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS MS285_PaymentMonthly (
    TID TEXT PRIMARY KEY, ConfirmDateTime TEXT, ConfirmStatus TEXT, IsDelete TEXT, IsUndo TEXT,
    LastPayStatusTime TEXT, MonthCode TEXT, MonthName TEXT, PayPersonID TEXT, PayStatusKey TEXT,
    PaymentType TEXT, PersonID TEXT, PersonName TEXT, ProofStatus TEXT, RefuseRemark TEXT, TotalCoin TEXT,
    YearCode TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS MS286_PaymentMonthlyProof (
    TID TEXT PRIMARY KEY, AuditAccountID TEXT, AuditDate TEXT, AuditPersonID TEXT, AuditPersonName TEXT,
    AuditRemark TEXT, IsDelete TEXT, MS285ID TEXT, ProofDateTime TEXT, ProofPersonID TEXT, ProofRemark TEXT,
    StatusKey TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS MS287_PaymentMonthlyAppeal (
    TID TEXT PRIMARY KEY, AppealDateTime TEXT, AppealPersonID TEXT, AppealRemark TEXT, AppealStatus TEXT,
    AuditAccountID TEXT, AuditDate TEXT, AuditPersonID TEXT, AuditPersonName TEXT, AuditRemark TEXT, Coin TEXT,
    IsDelete TEXT, MS285ID TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS MS290_AIOCRSend (
    TID TEXT PRIMARY KEY, APIVersion TEXT, IsDelete TEXT, IsSucceed TEXT, PhotoCount TEXT, ResponseId TEXT,
    RetrunJson TEXT, SendDate TEXT, SendDateTime TEXT, SupplierNumber TEXT, WorkRecordID TEXT,
    f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS MS291_AIOCRResult (
    TID TEXT PRIMARY KEY, AICodeCount TEXT, IsDelete TEXT, ResultJosn TEXT, ReturnDate TEXT,
    ReturnDateTime TEXT, SupplierNumber TEXT, WorkRecordID TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS MS298_OtherIncomePut (
    TID TEXT PRIMARY KEY, AccountID TEXT, Coin TEXT, IsCash TEXT, IsDelete TEXT, PersonID TEXT, PutDate TEXT,
    Remark TEXT, SalePutFeeTypeKey TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS MS299_SalePutAppeal (
    TID TEXT PRIMARY KEY, AppealDate TEXT, AppealPersonID TEXT, IsDelete TEXT, Remark TEXT, SalePutID TEXT,
    f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS MS300_PaymentMonthly (
    TID TEXT PRIMARY KEY, IsDelete TEXT, MonthCode TEXT, MonthName TEXT, PayPersonID TEXT, PersonID TEXT,
    PersonName TEXT, TotalCoin TEXT, YearCode TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS MS302_CompetingProductCus (
    TID TEXT PRIMARY KEY, ApplyAccountID TEXT, ApplyDate TEXT, ApplyDateTime TEXT, ApplyPersonID TEXT,
    ApplyRemark TEXT, AuditAccountID TEXT, AuditDate TEXT, AuditDateTime TEXT, AuditPersonID TEXT,
    AuditPersonName TEXT, AuditRemark TEXT, AuditStatus TEXT, AuditStockCount TEXT, CompetingProduct TEXT,
    CustomerID TEXT, IsDelete TEXT, StockCount TEXT, WorkRecordID TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS MS311_FeePlayApply (
    TID TEXT PRIMARY KEY, ApplyDate TEXT, ApplyPersonID TEXT, ApplyPersonName TEXT, ApplyRemark TEXT,
    AuditDate TEXT, AuditPersonID TEXT, AuditPersonName TEXT, AuditRemark TEXT, AuditResult TEXT,
    CustomerID TEXT, FeeAgreementID TEXT, IsDelete TEXT, MonthID TEXT, WorkRecordID TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS MS315_WorkAIResult (
    TID TEXT PRIMARY KEY, AISupplier TEXT, FKID TEXT, FKTableKey TEXT, IsDelete TEXT, IsUpdate TEXT,
    PhotoCount TEXT, StartTime TEXT, TotalMillisecond TEXT, TotalResultStr TEXT, WorkRecordID TEXT,
    f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS MS321_SpecialProductSellLimitRule (
    TID TEXT PRIMARY KEY, Channel TEXT, CustomerLevelKey TEXT, CustomerTypeKey TEXT, IsDelete TEXT, Name TEXT,
    OrgID TEXT, Remark TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS MS343_IdeaFee (
    TID TEXT PRIMARY KEY, AuditDateTime TEXT, AuditPersonID TEXT, AuditPersonName TEXT, AuditRemark TEXT,
    CusGM TEXT, CusGMScore TEXT, CusWZ TEXT, CusWZScore TEXT, CusXX TEXT, CusXXScore TEXT, CustomerID TEXT,
    DealerID TEXT, EndDate TEXT, FactEndDate TEXT, FeeAmount TEXT, FeeItemCY TEXT, FeeItemCYScore TEXT,
    FeeItemGM TEXT, FeeItemGMScore TEXT, FeeItemWZ TEXT, FeeItemWZScore TEXT, FeeNumber TEXT, FeeRemark TEXT,
    FeeStatus TEXT, IsDelete TEXT, MakerDateTime TEXT, MakerPersonID TEXT, MakerPersonName TEXT, SingDate TEXT,
    StartDate TEXT, TotalScore TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS MS344_IdeaFeeAttr (
    TID TEXT PRIMARY KEY, AttrCode TEXT, AttrScore TEXT, AttrText TEXT, IsDelete TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS MS355_SpecialFee (
    TID TEXT PRIMARY KEY, CustomerID TEXT, FeeNumber TEXT, FeeStatus TEXT, IsDelete TEXT, SpecialType TEXT,
    f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS MS361_Duty_Config (
    TID TEXT PRIMARY KEY, ConfigJson TEXT, DutyKey TEXT, IsDelete TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS RS124_Block_Account (
    TID TEXT PRIMARY KEY, AccountID TEXT, BlockID TEXT, IsDelete TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS RS128_FeeTag_FeeItem (
    TID TEXT PRIMARY KEY, FeeItemID TEXT, FeeTagKey TEXT, IsDelete TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS RS140_FeeBlock (
    TID TEXT PRIMARY KEY, BlockID TEXT, DealerID TEXT, FeeAgreementID TEXT, IsDelete TEXT, PinXiangID TEXT,
    f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS RS142_FeeItemMutex (
    TID TEXT PRIMARY KEY, FeeItemID TEXT, IsDelete TEXT, MutexFeeItemID TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS RS154_SpecialFee_Fee (
    TID TEXT PRIMARY KEY, FeeAgreementID TEXT, IsDelete TEXT, SpecialFeeID TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS RS164_Asset_Customer (
    TID TEXT PRIMARY KEY, AssetID TEXT, CustomerID TEXT, IsDelete TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS TS110_FeeAgreementPromotion (
    TID TEXT PRIMARY KEY, DisplayFee TEXT, FeeAgreementID TEXT, IsDelete TEXT, PromoterCount TEXT,
    PromoterFees TEXT, PromoterName TEXT, PromoterPhone TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS TS120_PaymentProofPic (
    TID TEXT PRIMARY KEY, IsDelete TEXT, MS286ID TEXT, PhotoURL TEXT, Sequence TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS TS122_FeeItemAmount (
    TID TEXT PRIMARY KEY, Amount TEXT, Channel TEXT, CustomerLevelKey TEXT, CustomerTypeKey TEXT,
    IsDelete TEXT, MS175ID TEXT, MaxAmount TEXT, OrgID TEXT, PaymentRatio TEXT, PaymentType TEXT, Remark TEXT,
    SampleImgs TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS TS124_AIOCRResultCPR (
    TID TEXT PRIMARY KEY, AIOCRResultID TEXT, CPRItemName TEXT, CPRItemValue TEXT, IsDelete TEXT,
    SupplierNumber TEXT, WorkRecordID TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS TS128_CompetingProductCusPic (
    TID TEXT PRIMARY KEY, CompetingProductCusID TEXT, IsDelete TEXT, PhotoURL TEXT, Sequence TEXT,
    f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS TS132_FeePlayApplyFeeID (
    TID TEXT PRIMARY KEY, Amount TEXT, Count TEXT, FeeAgreementID TEXT, FeePlayApplyID TEXT, IsDelete TEXT,
    ProductID TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS TS133_FeePlayApplyPic (
    TID TEXT PRIMARY KEY, FeePlayApplyID TEXT, IsDelete TEXT, PhotoURL TEXT, Sequence TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS TS135_WorkAIResultDetail (
    TID TEXT PRIMARY KEY, IsDelete TEXT, PhotoURL TEXT, ResultStr TEXT, ResultTime TEXT, SBMillisecond TEXT,
    SCMillisecond TEXT, TotalMillisecond TEXT, WorkAIResultID TEXT, uploadTime TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS TS139_SpecialProductSoldDetail (
    TID TEXT PRIMARY KEY, CustomerID TEXT, IsDelete TEXT, ProductID TEXT, RuleID TEXT, WorkRecordID TEXT,
    f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS TS140_SpecialProductSoldChangedDetail (
    TID TEXT PRIMARY KEY, CurrentProductID TEXT, CustomerID TEXT, IsDelete TEXT, LastProductID TEXT,
    Reason TEXT, RuleID TEXT, WorkRecordID TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS TS152_IdeaFeePic (
    TID TEXT PRIMARY KEY, IdeaFeeID TEXT, IsDelete TEXT, PhotoType TEXT, PhotoURL TEXT, Sequence TEXT,
    f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS TS155_FeeAgreementTagDetail (
    TID TEXT PRIMARY KEY, FeeAgreementDtlID TEXT, FeeAgreementID TEXT, FeeTagKey TEXT, IsDelete TEXT,
    f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS TS157_FeeItemAmount (
    TID TEXT PRIMARY KEY, Amount TEXT, Channel TEXT, CustomerLevelKey TEXT, CustomerTypeKey TEXT,
    IsDelete TEXT, MS175ID TEXT, MaxAmount TEXT, SpecialType TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS TS69_FeePaymentDtl (
    TID TEXT PRIMARY KEY, DealerAmount TEXT, DealerID TEXT, DealerName TEXT, FeeAgreementID TEXT, FeePaymentConfigID TEXT,
    IsDelete TEXT, SelfAmount TEXT, SelfAmountAfter TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS TS70_FeeExChangeDtl (
    TID TEXT PRIMARY KEY, Amount TEXT, Count TEXT, FeeAgreementID TEXT, FeeItemID TEXT, FeeProductID TEXT,
    IsDelete TEXT, MonthID TEXT, Price TEXT, ProductName TEXT, StandardCount TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS TS74_FeeExChangeRecord (
    TID TEXT PRIMARY KEY, FeeAgreementID TEXT, IsDelete TEXT, MonthID TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS TS87_SalePutProduct (
    TID TEXT PRIMARY KEY, Coin TEXT, Count TEXT, IsDelete TEXT, ModuleNumber TEXT, ProductID TEXT,
    ProductName TEXT, ProductUnit TEXT, PutType TEXT, SalePrice TEXT, SalePutID TEXT, UseTypeKey TEXT,
    f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS28_PayDetail (
    TID TEXT PRIMARY KEY, PayID TEXT, CustomerID TEXT, PayName TEXT, PayTypeKey TEXT, PayType TEXT, CashTypeKey TEXT,
    PayNum TEXT, PayNumByTrue TEXT, ProductID TEXT, ProductNum TEXT, StartTime TEXT, EndTime TEXT, LastPayStatus TEXT,
    CurrentPayStatus TEXT, AchievePayStatus TEXT, CurrentNodeName TEXT, Value TEXT, PayDetailColumn TEXT,
    AccountID TEXT, PersonID TEXT, LAT TEXT, LNG TEXT, GPSAddress TEXT, IsCompleted TEXT, LastOpDateTime TEXT,
    IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS CM10_PayStatusNodeDef (
    TID TEXT PRIMARY KEY, PayManagementDefKey TEXT, CurrentNodeName TEXT, NextNode TEXT, Sequence TEXT,
    IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS29_PayDetailPhoto (
    TID TEXT PRIMARY KEY, PayDetailID TEXT, ItemID TEXT, FieldName TEXT, PayDetailPhotoUrl TEXT,
    IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS74_PayCheckDetail (
    TID TEXT PRIMARY KEY, PayDetailID TEXT, CheckAction TEXT, CheckDateTime TEXT, CheckStauts TEXT, AccountID TEXT,
    PersonID TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS BAIXIANG02_PayMoneysubmitDetail (
    TID TEXT PRIMARY KEY, PayDetailID TEXT, Money TEXT, SubmitAccountID TEXT, SubmitPersonID TEXT, SubmitDateTime TEXT,
    CheckStauts TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS73_PayKpiItem (
    TID TEXT PRIMARY KEY, PayManagementID TEXT, ItemName TEXT, ControlType TEXT, ItemData TEXT, IsRequired TEXT,
    IsCapture TEXT, PhotoTypeKey TEXT, Sequence TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS RS177_ClockOutRule_Role_MenuPosition (
    TID TEXT PRIMARY KEY, ClockOutRuleID TEXT, RoleID TEXT, MenuPosition TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS CM14_ClockOutRule (
    TID TEXT PRIMARY KEY, ClockOutRuleName TEXT, RuleTypeKey TEXT, StartTime TEXT, EndTime TEXT, LimitCount TEXT,
    BindingWorkType TEXT, IsShowWorkType TEXT, DefaultOfIsValid TEXT, IsEnabledFaceVerify TEXT, "Order" TEXT,
    IsEnabled TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS CM27_ClockOutRange (
    TID TEXT PRIMARY KEY, ClockOutRuleID TEXT, AccountID TEXT, OrgID TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS135_ClockOutRecord (
    TID TEXT PRIMARY KEY, ClockOutRuleID TEXT, RuleTypeKey TEXT, WorkTypeKey TEXT, ClockOutDate TEXT, ClockOutTime TEXT,
    IsValid TEXT, LAT TEXT, LNG TEXT, Accuracy TEXT, Location TEXT, PhoneModel TEXT, Remark TEXT, FaceValidated TEXT,
    FaceValidatedScore TEXT, FaceLiveness TEXT, AccountID TEXT, PersonID TEXT, PersonName TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS51_ClockOutPic (
    TID TEXT PRIMARY KEY, ClockOutID TEXT, PhotocURL TEXT, PhotoDateTime TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS136_WorkRecordScore (
    TID TEXT PRIMARY KEY, AccountID TEXT, PersonID TEXT, PersonName TEXT, PlanDate TEXT, PlanCreateDateTime TEXT,
    AMWorkType TEXT, AMPlanAddress TEXT, AMPlanContent TEXT, AMActualAddress TEXT, PMWorkType TEXT, PMPlanAddress TEXT,
    PMPlanContent TEXT, PMActualAddress TEXT, SummaryContent TEXT, SummaryAddress TEXT, SummaryCreateDateTime TEXT,
    AuditContent TEXT, WorkStatus TEXT, Effeciency TEXT, LAT TEXT, LNG TEXT, Accuracy TEXT,
    IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS203_CoinApply (
    TID TEXT PRIMARY KEY, AccountID TEXT, PersonID TEXT, ApplySerialNumber TEXT, ApplyType TEXT, ApplyDate TEXT,
    ApplyRemark TEXT, CostCoin TEXT, Poundage TEXT, Cash TEXT, BankCardNO TEXT, Address TEXT, PhoneNumber TEXT,
    StatusKey TEXT, AuditRemark TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS277_CoinApply (
    TID TEXT PRIMARY KEY, AccountID TEXT, PersonID TEXT, ApplySerialNumber TEXT, ApplyType TEXT, CoinType TEXT,
    ApplyDate TEXT, ApplyDateTime TEXT, ApplyRemark TEXT, CostCoin TEXT, Poundage TEXT, PoundagePayMode TEXT, Cash TEXT,
    Tax TEXT, AfterTaxCash TEXT, BankCardNO TEXT, PhoneNumber TEXT, StatusKey TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS81_CoinApplyPics (
    TID TEXT PRIMARY KEY, ApplyID TEXT, ApplyPicURL TEXT, Sequence TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS82_CoinApplyDetail (
    TID TEXT PRIMARY KEY, ApplyID TEXT, GiftID TEXT, GiftCount TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS202_Gift (
    TID TEXT PRIMARY KEY, GiftName TEXT, GiftTypeKey TEXT, Price TEXT, AvaliableStock TEXT, Sequence TEXT,
    IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS79_GiftPics (
    TID TEXT PRIMARY KEY, GiftID TEXT, GiftPicURL TEXT, Sequence TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS146_CoinOwerBalance (
    TID TEXT PRIMARY KEY, PersonID TEXT, Balance TEXT, IsFrozen TEXT, FreezePersonName TEXT, FreezeDateTime TEXT,
    FreezeRemark TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS275_CoinAccountBalance (
    TID TEXT PRIMARY KEY, PersonID TEXT, CoinType TEXT, Balance TEXT, IsFrozen TEXT, FreezePersonName TEXT,
    FreezeDateTime TEXT, FreezeRemark TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS13_LoadVehicle (
    TID TEXT PRIMARY KEY, LoadVehiclePlanID TEXT, LoadVehiclePlanNumber TEXT, AccountID TEXT, PersonID TEXT,
    PersonName TEXT, VehicleID TEXT, VehicleNumber TEXT, WarehouseID TEXT, WarehouseName TEXT, StatusKey TEXT,
    LoadDateTime TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS03_LoadVehicleDetail (
    TID TEXT PRIMARY KEY, LoadVehicleID TEXT, ProductID TEXT, ProductName TEXT, ProductUnit TEXT, Spec TEXT,
    StockSatus TEXT, UseTypeKey TEXT, Batch TEXT, Count TEXT, ActualCount TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS34_DeliveryOrderDetail (
    TID TEXT PRIMARY KEY, OrderID TEXT, ProductID TEXT, ProductName TEXT, ProductUnit TEXT, Spec TEXT, Count TEXT,
    Price TEXT, Sum TEXT, StockSatus TEXT, UseTypeKey TEXT, SourceType TEXT, Remark TEXT, Sort TEXT,
    Batch TEXT, SalePromotionID TEXT,
    IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS93_DeliveryOrderStatus (
    TID TEXT PRIMARY KEY, DeliveryOrderID TEXT, OrderNumber TEXT, OrderDate TEXT, OrderType TEXT, OrderSource TEXT,
    OrderStatusKey TEXT, OrderStatusValue TEXT, AccountID TEXT, PersonID TEXT, PersonName TEXT, CustomerID TEXT,
    CustomerName TEXT, DealerID TEXT, WarehouseID TEXT, WarehouseName TEXT, DeliveryOrderDate TEXT, REQDeliverDate TEXT,
    TotalSum TEXT, Remark TEXT, FailedTypeKey TEXT, FailedTypeReason TEXT, VisitID TEXT, MakerAccountID TEXT,
    MakerPersonName TEXT, MakerDateTime TEXT, OperatePersonName TEXT, OperateDateTime TEXT,
    IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS94_DeliveryOrderStatusDetail (
    TID TEXT PRIMARY KEY, DeliveryOrderID TEXT, OrderNumber TEXT, OrderDate TEXT, OrderType TEXT, OrderSource TEXT,
    OrderStatusKey TEXT, OrderStatusValue TEXT, AccountID TEXT, PersonID TEXT, PersonName TEXT, CustomerID TEXT,
    CustomerName TEXT, DealerID TEXT, WarehouseID TEXT, WarehouseName TEXT, DeliveryOrderDate TEXT, REQDeliverDate TEXT,
    TotalSum TEXT, Remark TEXT, FailedTypeKey TEXT, FailedTypeReason TEXT, VisitID TEXT, MakerAccountID TEXT,
    MakerPersonName TEXT, MakerDateTime TEXT, OperatePersonName TEXT, OperateDateTime TEXT,
    IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS RS49_DeliveryTask_DeliveryOrder (
    TID TEXT PRIMARY KEY, DeliveryTaskID TEXT, DeliveryOrderID TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS235_ReportStock (
    TID TEXT PRIMARY KEY, RptType TEXT, Batch TEXT, ReportDate TEXT, ReportDateTime TEXT, PersonID TEXT, PersonName TEXT,
    CustomerId TEXT, CustomerName TEXT, Sku TEXT, ProductId TEXT, ProductName TEXT, ProductUnitName TEXT,
    ProductStatusKey TEXT, ProductStatusName TEXT, UseTypeKey TEXT, Price TEXT, ProductCount TEXT,
    IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS97_ProductFavorite (
    TID TEXT PRIMARY KEY, AccountID TEXT, SKU TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS t_common_product (
    TID TEXT PRIMARY KEY, "Order" TEXT
);
CREATE TABLE IF NOT EXISTS RS115_DayCoinRules_Ower (
    TID TEXT PRIMARY KEY, DayCoinRulesID TEXT, OwerID TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS281_DayCoinRules (
    TID TEXT PRIMARY KEY, RuleType TEXT, OrgID TEXT, StartDate TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS117_DayCoinConfig (
    TID TEXT PRIMARY KEY, MS281ID TEXT, ConfigObject TEXT, ProductID TEXT, Rate TEXT, CostPrice TEXT, Profit TEXT,
    StandardPrice TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS27_VisitorType (
    TID TEXT PRIMARY KEY, VisitorTypeName TEXT, AccountID TEXT, Sequence TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS48_CPRCategory (
    TID TEXT PRIMARY KEY, CategoryName TEXT, CIFType TEXT, CategoryTID TEXT, IsDelete TEXT, f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS TS121_SalePutFeeDetail (
    TID TEXT PRIMARY KEY, MS214ID TEXT, SalePutFeeTypeKey TEXT, IsCash TEXT, Coin TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS115_IdentityVerification (
    TID TEXT PRIMARY KEY, PersonID TEXT, IDCardName TEXT, IDCardNumber TEXT, PhoneNumber TEXT, Address TEXT,
    IDCardZM TEXT, IDCardFM TEXT, IDCardSC TEXT, SelfiePic TEXT, SelfieVideo TEXT, ECAddress TEXT, ECEnterprise TEXT,
    ECSignature TEXT, ECSigned TEXT, StatusKey TEXT, VerifiedDateTime TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS116_IdentityBankCard (
    TID TEXT PRIMARY KEY, TS115ID TEXT, BankName TEXT, BankCardNO TEXT, BindPhoneNO TEXT, BankCardZM TEXT, BankCardFM TEXT,
    BankCardSC TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS144_CPRItemScore (
    TID TEXT PRIMARY KEY, WorkTemplateID TEXT, IsEnabled TEXT DEFAULT '1', IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS99_CustomerCustomTag (
    TID TEXT PRIMARY KEY, CustomerID TEXT, TagKey TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);

CREATE TABLE IF NOT EXISTS MS211_SalePutRate (
    TID TEXT PRIMARY KEY, OrgID TEXT, ProductID TEXT, Rate TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS47_CashAwardCardDetail (
    TID TEXT PRIMARY KEY, CashAwardCardID TEXT, AwardCardID TEXT, AwardCardNum TEXT, ProductID TEXT, ProductName TEXT,
    ProductNum TEXT, ProductUnit TEXT, PaySum TEXT, TotalSum TEXT, CostPrice TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS RS01_Person_Org (
    TID TEXT PRIMARY KEY, PersonID TEXT, OrgID TEXT, PersonTypeKey TEXT, IsDelete TEXT, f_server_type TEXT
);
-- The main server's rows of a synced table (rows from the second server in dual-server mode carry f_server_type 'SECOND').
CREATE VIEW IF NOT EXISTS MS03_Organization_MAIN_VIEW AS SELECT * FROM MS03_Organization WHERE IFNULL(f_server_type, 'MAIN') <> 'SECOND';
CREATE VIEW IF NOT EXISTS MS08_CustomerGroup_MAIN_VIEW AS SELECT * FROM MS08_CustomerGroup WHERE IFNULL(f_server_type, 'MAIN') <> 'SECOND';
CREATE VIEW IF NOT EXISTS RS01_Person_Org_MAIN_VIEW AS SELECT * FROM RS01_Person_Org WHERE IFNULL(f_server_type, 'MAIN') <> 'SECOND';
CREATE VIEW IF NOT EXISTS RS08_Org_Customer_MAIN_VIEW AS SELECT * FROM RS08_Org_Customer WHERE IFNULL(f_server_type, 'MAIN') <> 'SECOND';
CREATE VIEW IF NOT EXISTS RS09_Customer_CustomerGroup_MAIN_VIEW AS SELECT * FROM RS09_Customer_CustomerGroup WHERE IFNULL(f_server_type, 'MAIN') <> 'SECOND';
-- i20b
CREATE TABLE IF NOT EXISTS TS119_PaymentMonthlyDetail (
    TID TEXT PRIMARY KEY, MS285ID TEXT, SalePutFeeTypeKey TEXT, IsCash TEXT, Coin TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS JML01_MustSellItemScore (
    TID TEXT PRIMARY KEY, ItemCode TEXT, ItemName TEXT, StandardScore TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS JML03_MustSellItemStandard (
    TID TEXT PRIMARY KEY, Channel TEXT, ItemCode TEXT, StandardCount TEXT, StandardScore TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
-- i20a
CREATE TABLE IF NOT EXISTS RS141_PinXiang_FeeItem (
    TID TEXT PRIMARY KEY, PinXiangID TEXT, FeeItemID TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS RS178_PinXiang_Dealer (
    TID TEXT PRIMARY KEY, PinXiangID TEXT, DealerID TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS RS179_PinXiangDealer_FeeItem (
    TID TEXT PRIMARY KEY, RS178ID TEXT, FeeItemID TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS354_SpecialFeeCoinfig (
    TID TEXT PRIMARY KEY, SpecialType TEXT, FeeItemID TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS138_SpecialProductSellLimitRuleDetail (
    TID TEXT PRIMARY KEY, RuleID TEXT, ProductID TEXT, IsDelete TEXT DEFAULT '0', f_server_type TEXT
);

-- i15b
CREATE TABLE IF NOT EXISTS MS31_SaleNote (
    TID TEXT PRIMARY KEY, AccountID TEXT, ApprovalAccountID TEXT, ApprovalDateTime TEXT, ApprovalPersonID TEXT,
    ApprovalPersonName TEXT, ClearChange TEXT, CollectionStauts TEXT, Customer TEXT, CustomerName TEXT,
    DeliveryOrderID TEXT, IsPrint TEXT, MakerAccountID TEXT, MakerDateTime TEXT, MakerPersonName TEXT,
    NumberTypeKey TEXT, OrderType TEXT, PersonID TEXT, PersonName TEXT, Privilege TEXT, Receivable TEXT, Remark TEXT,
    SaleDate TEXT, SaleDateTime TEXT, SaleNoteStatus TEXT, SaleNumber TEXT, SaleSource TEXT, SalesAccountID TEXT, SalesPersonName TEXT,
    Stauts TEXT, TotalSum TEXT, TypeKey TEXT, VechileID TEXT, Verification TEXT, Visit TEXT, VisitActivityID TEXT,
    WarehouseID TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS09_SaleNoteDetail (
    TID TEXT PRIMARY KEY, Amount TEXT, AwardTypeKey TEXT, BarCode TEXT, Batch TEXT, CostPrice TEXT, Count TEXT,
    Manufacture TEXT, OrderDetailID TEXT, OrderID TEXT, Price TEXT, Product TEXT, ProductID TEXT, Remark TEXT,
    SaleNoteID TEXT, Sort TEXT, Spec TEXT, StockSatus TEXT, Unit TEXT, UseTypeKey TEXT, SourceType TEXT,
    IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS32_SalesReturn (
    TID TEXT PRIMARY KEY, AccountID TEXT, ApprovalAccountID TEXT, ApprovalDateTime TEXT, ApprovalPersonID TEXT,
    ApprovalPersonName TEXT, CollectionStauts TEXT, CustomerID TEXT, DeliveryTaskID TEXT, MakerAccountID TEXT,
    MakerDateTime TEXT, MakerPersonName TEXT, NumberTypeKey TEXT, PersonID TEXT, Remark TEXT, ReturnDate TEXT, ReturnDateTime TEXT,
    ReturnTypeKey TEXT, SalesAccountID TEXT, SalesPersonName TEXT, SalesReturnNO TEXT, Stauts TEXT, Status TEXT,
    TotalSum TEXT, VechileID TEXT, Verification TEXT, VisitID TEXT, WarehouseID TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS10_SalesReturnDetail (
    TID TEXT PRIMARY KEY, Amount TEXT, BarCode TEXT, Batch TEXT, CostPrice TEXT, IsGood TEXT, ProductID TEXT,
    ReturnNum TEXT, ReturnPice TEXT, ReturnTypeKey TEXT, SalesReturnID TEXT, Sort TEXT, Spec TEXT, StockSatus TEXT,
    UnitName TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS MS38_CustomerTradeNote (
    TID TEXT PRIMARY KEY, ApprovalAccountID TEXT, ApprovalDateTime TEXT, ApprovalPersonID TEXT, ApprovalPersonName TEXT,
    ApprovalStatus TEXT, ApprovalSum TEXT, CashCategoryKey TEXT, CashTypeKey TEXT, ClearingAccount TEXT,
    ClearingNumber TEXT, CoinKey TEXT, CustomerBillID TEXT, CustomerID TEXT, OptAccountID TEXT, OptDate TEXT,
    OptPersonID TEXT, Remark TEXT, Sort TEXT, SubjectID TEXT, TradeCategoryKey TEXT, TradeSum TEXT,
    IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS91_ReplaceInDetail (
    TID TEXT PRIMARY KEY, ReplaceID TEXT, ProductID TEXT, ProductName TEXT, Batch TEXT, Count TEXT, Price TEXT,
    Spec TEXT, StockSatus TEXT, Unit TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS92_ReplaceOutDetail (
    TID TEXT PRIMARY KEY, ReplaceID TEXT, ReplaceInDetailID TEXT, ProductID TEXT, ProductName TEXT, Batch TEXT,
    Count TEXT, Price TEXT, Spec TEXT, StockSatus TEXT, Unit TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS98_VisitSummary (
    TID TEXT PRIMARY KEY, VisitID TEXT, CustomerID TEXT, VisitDateTime TEXT, CommonSummary TEXT, OtherSummary TEXT,
    NextVisitDate TEXT, NextVisitTask TEXT, IsDelete TEXT, f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS CM21_CusLevelUp (
    TID TEXT PRIMARY KEY, CustomerLevelKey TEXT, UpTag TEXT, Sequence TEXT, IsEnabled TEXT, IsDelete TEXT, f_server_type TEXT
);
-- i20c
CREATE TABLE IF NOT EXISTS TS76_DistributetLog (
    TID TEXT PRIMARY KEY, AccountID TEXT, AfterOperateDetail TEXT, AssetTypeID TEXT, DealerID TEXT,
    OperateDateTime TEXT, OperateDetail TEXT, OperateTypeKey TEXT, PersonID TEXT, PersonName TEXT, IsDelete TEXT,
    f_server_type TEXT
);
-- s3-20b
CREATE TABLE IF NOT EXISTS MS188_AssetReviseRec (
    TID TEXT PRIMARY KEY, AssetID TEXT, CustomerID TEXT, WorkRecordID TEXT, Status TEXT, IsDelete TEXT DEFAULT '0',
    f_server_type TEXT
);
CREATE TABLE IF NOT EXISTS TS78_AssetRevisePic (
    TID TEXT PRIMARY KEY, AssetReviseRecID TEXT, PhotoURL TEXT, PhotoTypeKey TEXT, Sequence TEXT, PhotoDateTime TEXT,
    IsDelete TEXT DEFAULT '0', f_server_type TEXT
);
-- s4-16b
CREATE TABLE IF NOT EXISTS MS265_CustomerAuditApply (
    TID TEXT PRIMARY KEY, CustomerID TEXT, CustomerName TEXT, CustomerNumber TEXT, Contactor TEXT, ContactorDuty TEXT,
    ContactorPhone TEXT, ContactorTel TEXT, Fax TEXT, Address TEXT, LAT TEXT, LNG TEXT, Accuracy TEXT, Channel TEXT,
    ChainStore TEXT, CustomerLevelKey TEXT, CustomerTypeKey TEXT, CustormerCategoryKey TEXT, CustormerImage TEXT,
    StateRegionID TEXT, StatusKey TEXT, StatusDateTime TEXT, IsEnabled TEXT, AddDate TEXT, Remark TEXT, BlockID TEXT,
    F01 TEXT, F02 TEXT, F03 TEXT, F04 TEXT, F05 TEXT, F11 TEXT, F12 TEXT, F13 TEXT, F14 TEXT, F15 TEXT, F16 TEXT,
    F17 TEXT, F18 TEXT, F19 TEXT, F21 TEXT, F22 TEXT, F23 TEXT, F24 TEXT, F25 TEXT, OrgID TEXT, AccountID TEXT,
    DealerID TEXT, ApplyAccountID TEXT, ApplyPersonID TEXT, ApplyDateTime TEXT, AuditState TEXT, AuditReason TEXT,
    AuditAccountID TEXT, AuditPersonID TEXT, AuditDatetime TEXT, IsDelete TEXT, f_server_type TEXT
);
