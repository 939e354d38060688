/*
 * Holds the app's fixed configuration as string and integer constants: full endpoint URLs for the
 * school, sign-up and notification services, links to static help files and PDF tools, status
 * words, and request codes. Every value is a literal, so the class keeps no state beyond these
 * values and needs no call order. URLs that end in a slash or an open query parameter are prefixes
 * that callers finish by appending text. The rest are complete paths used as written. Several
 * constants hold identical values, and each copy must be edited on its own.
 */
package com.lorrelix.kriyoschool;

/**
 * Holds only public static final fields set from literals, so Java treats them as compile-time
 * constants and copies their values into every class that reads them. After a value changes, each
 * class that uses it must be recompiled, or it keeps the old text. No instance is needed to read
 * any field.
 */
public class Constants {

    /**
     * Ends in a slash, so appended text becomes the next path segment: appending "42" gives a URL
     * ending in Updating_Bill/42. The Updating_Bill_N_Status path on the next line works the same
     * way.
     */
    public static final String  EDITSPECIFIC_BILL = "https://school-api.example/Prod/api/Updating_Bill/";
    public static final String UPDATING_BILL_N_STATUS = "https://school-api.example/Prod/api/Updating_Bill_N_Status/";
    /**
     * Despite its name, this points at the Add_New_Bill path. It has no trailing slash, so it is
     * used whole rather than extended with another segment.
     */
    public static final String ALL_BILLING = "https://school-api.example/Prod/api/Add_New_Bill";
    public static final String GET_SPECIFIC_CHILD = "https://school-api.example/Prod/api/Child_Profile/";
    public static final String GET_SCHOOL_PAYMENTS = "https://school-api.example/Prod/api/School_Bills/";
    public static final String GET_FEE_DETAILS = "https://school-api.example/Prod/api/Child_Bills/";
    public static final String VERSION_INFO = "https://school-api.example/Prod/api/Version/";
    /**
     * Same text as the prefix that ends the three web-tool query strings below. Those strings
     * spell out "P_" themselves rather than reading this field, so changing it alters neither them
     * nor the service paths.
     */
    public static final String APP_ENV = "P_";
    /**
     * Matches the "Prod" segment written into the school and sign-up service URLs, but those URLs
     * are literals and do not read this field, so changing stage means editing each URL. The two
     * notification URLs already carry an "Alpha" segment instead.
     */
    public static final String ENVIRONMENT = "Prod";

    /**
     * The query string stops right after the "P_" prefix, so whatever is appended completes the
     * schoolid value: appending "7" gives schoolid=P_7. Any further parameter must then start with
     * "&". The two PDF links below follow the same pattern on other paths.
     */
    public static final String FEE_RECEIPT_DOWNLOAD_WEB = "https://web-tools.example/pdf?schoolid=P_";
    public static final String MULTI_FEE_RECEIPT_DOWNLOAD_WEB = "https://web-tools.example/multibillpdf?schoolid=P_";
    public static final String ASSESSMENT_DOWNLOAD_WEB = "https://web-tools.example/assessmentpdf?schoolid=P_";

    public static final String SET_ALBUM_COVER_PIC = "https://school-api.example/Prod/api/Set_Album_CoverPic/";
    /**
     * Ends with "?", so the caller appends a bare query string such as "q=1". Adding a second "?"
     * would make it part of the first parameter's text instead of starting the query.
     */
    public static final String HELP_FAQ_ANSWER_HOST = "https://web-tools.example/help?";

    //School Package
    public static final String GET_ALL_PACKAGES = "https://school-api.example/Prod/api/School_Packages/";
    /**
     * Has no trailing slash, so it is complete as written. Appending a value here would fuse it
     * onto the last segment, giving Renewal42 rather than Renewal/42.
     */
    public static final String RENEWAL_PACKAGE = "https://school-api.example/Prod/api/Renewal";
    public static final String DELETE_NOTIFICATION_SETTINGS = "https://school-api.example/Prod/api/Delete_notification_settings_of_child";
    public static final String GET_ALL_STUDENTS_OF_GENERATE_QRCODE = "https://school-api.example/Prod/api/generateQr/";
    public static final String DELETE_ALBUM = "https://school-api.example/Prod/api/Delete_Album/";
    public static final String BILLING_REMIND = "https://school-api.example/Prod/api/Billing_Remind_In_Activities/";
    public static final String DELETE_TEMPLATE = "https://school-api.example/Prod/api/delete_Entire_Template/";
    /**
     * The path spans two segments, Set_staff and favourite_School, and has no trailing slash, so
     * it is complete as written.
     */
    public static final String MAKE_FAVORITE = "https://school-api.example/Prod/api/Set_staff/favourite_School";
    public static final String RAZOR_PAY_CAPTURE = "https://school-api.example/Prod/api/schoolBill_Capture/";
    /**
     * One of several Dashboard_ count paths. The staff and child check-in/out, activity and
     * parent-note counts are grouped further down, and none of these paths ends in a slash.
     */
    public static final String PAST_DATE_ALL_UPDATES = "https://school-api.example/Prod/api/Dashboard_PastDay_Count";
    /**
     * Not a URL: it has no scheme or host, only a relative prefix that ends in a slash. A name
     * appended to it therefore sits one level beneath app-bucket.
     */
    public static final String NEW_BUCKET= "app-bucket/";
    public static final String GET_PROGRAM_SPECIFIC_ASSESSMEMTS = "https://school-api.example/Prod/api/Get_Program_Specific_Assessments/";
    /**
     * Holds exactly the same URL as UPDATE_COUNTER further down. The two are separate literals, so
     * editing one leaves the other pointing at the old path.
     */
    public static final String UPDATE_SMS_COUNTER="https://school-api.example/Prod/api/Updating_Sms_Counter/";
    public static final String EDIT_EVENT = "https://school-api.example/Prod/api/Edit_Event/";
    public static final String DELET_EVENT = "https://school-api.example/Prod/api/Delete_Event/";
    public static final String GET_PREV_TIME="https://school-api.example/Prod/api/schoolUnmarkTime/";
    public static final String CREATE_EVENT="https://school-api.example/Prod/api/Add_Event";
    public static final String GET_ALL_SCHOOL_EVENTS = "https://school-api.example/Prod/api/school_calender/";
    public static final String STU_DEACT_OR_DEL="https://school-api.example/Prod/api/Activate_Deactivate/";
    public static final String RENAME_ALBUM = "https://school-api.example/Prod/api/Rename_Album/";
    public static final String CREATE_QRCODES="https://school-api.example/Prod/api/CreateQr";
    /**
     * Create paths such as this one have no trailing slash. The matching DELETE_NOTICE and
     * EDIT_NOTICE paths end in a slash and take an appended segment.
     */
    public static final String ADD_NOTICE= "https://school-api.example/Prod/api/New_Notice";
    public static final String GET_MAP_UPDATES="https://school-api.example/Prod/api/getTrasportMap";
    public static final String DELETE_NOTICE= "https://school-api.example/Prod/api/Delete_notice/";
    public static final String EDIT_PROGRAM="https://school-api.example/Prod/api/Update_Program/";
    public static final String DELETE_PROGRAM="https://school-api.example/Prod/api/Delete_Program/";
    public static final String SLOTS_CHECKING="https://school-api.example/Prod/api/SlotsChecking/";
    public static final String ADD_FEE_TEMPLATE="https://school-api.example/Prod/api/Add_New_Template";
    public static final String ADD_STUDENT="https://school-api.example/Prod/api/AddStudent";
    public static final String EDIT_NOTICE= "https://school-api.example/Prod/api/Edit_School_Notice_Board/";
    /////-----pagination

    public static final String GET_ALL_ACTIVITYES_DATA_WITH_PAGINATION="https://school-api.example/Prod/api/Child_Activities_With_PaginationAndDate/";
    /**
     * This path and the two pagination paths beside it differ only in their final segment. Each
     * ends in a slash, so callers extend them with further segments.
     */
    public static final String GET_ACTIVITYES_DATA_WITH_PAGINATION="https://school-api.example/Prod/api/Child_Activitywise_PaginationAndDates/";
    public static final String GET_ACTIVITY_DATA_WITH_PAGINATION_FOR_CHECKINOUT="https://school-api.example/Prod/api/Child_Checkinout_With_PaginationAndDates/";


    /**
     * Only the add path in this pickup-point trio lacks a trailing slash; the delete and edit
     * paths end in one. The route trio a few lines down follows the same shape.
     */
    public static final String DELETE_PICKUP_POINT= "https://school-api.example/Prod/api/delete_Entire_pickupPoint/";
    public static final String ADD_PICKUP_POINT= "https://school-api.example/Prod/api/Add_pickupPoint";
    public static final String EDIT_PICKUP_POINT= "https://school-api.example/Prod/api/edit_pickupPoint/";
    public static final String STUDENT_ATTENDANCE="https://school-api.example/Prod/api/Attandance";
    public static final String ADD_ROUTE= "https://school-api.example/Prod/api/New_Route";
    public static final String EDIT_ROUTE= "https://school-api.example/Prod/api/Update_Route/";
    public static final String DELETE_ROUTE= "https://school-api.example/Prod/api/delete_Entire_Route/";

    /**
     * All three label paths end in a slash, including the add path, so each expects an appended
     * segment, unlike most add paths in this class.
     */
    public static final String ADD_LABEL= "https://school-api.example/Prod/api/Add_label/";
    public static final String EDIT_LABEL= "https://school-api.example/Prod/api/Edit_label/";
    public static final String DELETE_LABEL= "https://school-api.example/Prod/api/delete_label/";
    public static final String ADD_ENQUIRY= "https://school-api.example/Prod/api/Add_Edit_Enquiry";
    public static final String DELETE_ENQUIRY= "https://school-api.example/Prod/api/delete_Enquiry";
    /**
     * Sits on the sign-up host rather than the school API host, together with REQUEST_OTP, SIGN_UP
     * and SIGNUP_CREDENTIALS. Each of these begins with the text of SIGN_UP_BASE_URL.
     */
    public static final String VERIFY_OTP="https://signup-api.example/Prod/api/SignUp-OtpChecking";
    public static final String REQUEST_OTP="https://signup-api.example/Prod/api/NewSignUp-OtpRequest";
    public static final String SIGN_UP="https://signup-api.example/Prod/api/NewSignUp";
    public static final String ENQUIRY_ENROLL="https://school-api.example/Prod/api/Enquiry_to_Enroll";
    public static final String ADD_ACTIVITY="https://school-api.example/Prod/api/Add_Activity";
    public static final String EDIT_ACTIVITY="https://school-api.example/Prod/api/edit_activity";
    public static final String DELETE_ACTIVITY="https://school-api.example/Prod/api/delete_activity";

    public static final String ADDPROGRAM="https://school-api.example/Prod/api/Add_Program";

    public static final String SHARE_TO_PARENTS = "https://school-api.example/Prod/api/Assessment_notifyParents/";
    public static final String NOTES_COUNT="https://school-api.example/Prod/api/Parent_Note_Count";
    public static final String STAFF_LAST_ACCESS_TIME="https://school-api.example/Prod/api/Staff_Last_Entry_Time";
    public static final String HIDE_DELETE_SC="https://school-api.example/Prod/api/Hide_Delete_Status";
    public static final String AUTHENTICATE = "https://school-api.example/Prod/api/Authenticating_School_Staff";
    public static final String ALLERGIES_INFO= "https://school-api.example/Prod/api/Allergies_Info/";
    /**
     * This and CHECK_NOTIFICATIONS point at a separate notification host and an "Alpha" stage
     * segment, unlike the "Prod" service paths around them. CHECK_NOTI has no trailing slash,
     * while CHECK_NOTIFICATIONS ends in one.
     */
    public static final String CHECK_NOTI="https://notify-api.example/Alpha/api/Republic_iOS_SendingImages_Notifications/NotifcationHistory";
    public static final String CHECK_NOTIFICATIONS = "https://notify-api.example/Alpha/api/RepublicDay_Android_sendingImage_notification/";
    public static final String TESTNOTIFICATIONS="https://school-api.example/Prod/api/SendNotification";
    /**
     * IN and OUT are uppercase words. String.equals compares case-sensitively, so a lowercase "in"
     * would not match IN.
     */
    public static final String IN = "IN";
    public static final String OUT = "OUT";
    /**
     * These dashboard count paths and the two report paths that follow are complete as written;
     * none ends in a slash.
     */
    public static final String STAFF_CHECKINOUT_UPDATES = "https://school-api.example/Prod/api/Dashboard_Staffcheckinouts_Count";
    public static final String CHILD_CHECKINOUT_UPDATES = "https://school-api.example/Prod/api/Dashboard_Childcheckinouts_Count";
    public static final String ACTIVITY_UPDATES = "https://school-api.example/Prod/api/Dashboard_Activities_Count";
    public static final String PARENT_NOTE_UPDATES = "https://school-api.example/Prod/api/Dashboard_parentNotes_Count";
    public static final String STAFF_ATTENDANCE_REPORTS = "https://school-api.example/Prod/api/staff_checkinouts_reports";
    public static final String CHILD_ATTENDANCE_REPORTS = "https://school-api.example/Prod/api/child_checkinouts_reports";
    /**
     * The same prefix starts each school API constant in this class, yet no field is built from
     * it. Joining a path to it, such as "Staff_List/", yields the same string as
     * SCHOOL_STAFF_LIST, but that constant is its own literal.
     */
    public static final String BASE_URL = "https://school-api.example/Prod/api/";
    /**
     * Plays the same role for the sign-up host: the sign-up paths start with this text but are
     * written out in full.
     */
    public static final String SIGN_UP_BASE_URL = "https://signup-api.example/Prod/api/";
    public static final String UPDATE_NOTIFICATION_STATUS = "https://school-api.example/Prod/api/Updating_Staff_Notifications";
    public static final String REFRESH_STAFF = "https://school-api.example/Prod/api/Refreshing_Staff_Account/";
    public static final String FORGOT_PASSWORD = "https://school-api.example/Prod/api/StaffForgotPassword";
    public static final String OTP_CHECKING = "https://school-api.example/Prod/api/OTP_Checking_FPWD";
    public static final String CHANGE_PASSWORD = "https://school-api.example/Prod/api/staff_Change_pwd";
    public static final String GETALLPROGRAMS="https://school-api.example/Prod/api/Programs_List/";
    public static final String GETALLENQUIRES="https://school-api.example/Prod/api/StaffSpecific_Enquires/";
    public static final String GET_ALL_BILLING_RECORDS="https://school-api.example/Prod/api/Billing_Records/";
    public static final String POST_STAFF_CHECK ="https://school-api.example/Prod/api/Staff_Attandance";
    public static final String GET_ALL_STUDENTS="https://school-api.example/Prod/api/Students_By_Programname/";
    public static final String GET_PARENTDETAILS="https://school-api.example/Prod/api/Specific_child_Details/";
    public static final String GET_ALL_STUDENTS_IN_QR="https://school-api.example/Prod/api/Students_List/";
    public static final String POST_RATINGS="https://school-api.example/Prod/api/update_UserRatings";
    public static final String GET_RATINGS="https://school-api.example/Prod/api/get_UserRatings/";
    public static final String STAFF_PIC_UPDATE="https://school-api.example/Prod/api/staff_PicUpdate/";
    /**
     * These help, offer, release and terms links fetch static JSON files, plus one HTML page, from
     * a storage host's Help folder rather than from the API. They take no appended value; the two
     * school help links further down work the same way.
     */
    public static final String KRIYO_HELP="https://app-bucket.example/Help/Help_School_Help_FAQs.json";
    public static final String GET_GET_STARTED_CONTENT="https://app-bucket.example/Help/GetStarted.json";
    public static final String KRYO_PRIME_TC="https://app-bucket.example/Help/2020JuneOfferFAQs.json";
    public static final String REWARDS_DETAILS="https://app-bucket.example/Help/OffersnRewards.json";
    public static final String RELEASE_DETAILS="https://app-bucket.example/Help/ReleaseNotes.json";
    public static final String KRIYO_PRIME_DETAILS="https://app-bucket.example/Help/PrimeTnC.json";
    public static final String GET_DASHBOARD_HELP="https://app-bucket.example/Help/DashBoard.json";
    public static final String TERMS_AND_CONDITIONS="https://app-bucket.example/Help/schoolApp-TermsAndConditions.html";
    public static final String GET_STAFF_PROGRAMS="https://school-api.example/Prod/api/Specific_Staff_Programs/";
    public static final String GET_SCHOOL_DETAILS="https://school-api.example/Prod/api/details/School/";
    public static final String GET_STAFF_PERMISSIONS="https://school-api.example/Prod/api/PackageFeatures/";
    public static final String GET_SCHOOL_STAFF_LIST_LIMITED="https://school-api.example/Prod/api/School_Staff_List/";
    public static final String INDIVIDUAL_STAFF="https://school-api.example/Prod/api/Individual_Staff_Details/";
    public static final String GET_STAFF_CONV_SUMMARY="https://school-api.example/Prod/api/Get_SCActivity/";
    public static final String POST_FRESH_CHAT_RESTORE_ID="https://school-api.example/Prod/api/staff_chatid/";
    public static final String LOG_OUT="https://school-api.example/Prod/api/School_Staff_logout";
    public static final String GET_ALL_CHECK_IN_OUT_HISTORY="https://school-api.example/Prod/api/History_Checkinout_Details/";
    public static final String GET_ALL_ACTIVITIES_HISTORY="https://school-api.example/Prod/api/History_Detail_Activity_Info/";
    /**
     * GET_PLAY_LEARN, GET_STAR, GET_TAGS, GET_TAGS_FEE and GET_ALL_OBSERVATIONS all hold the same
     * tags/ URL. As strings they are interchangeable, and each literal must be changed separately.
     */
    public static final String GET_PLAY_LEARN="https://school-api.example/Prod/api/tags/";
    public static final String GET_PAYMENT_WAYS="https://school-api.example/Prod/api/school_payment_gatewayDetails/";
    public static final String QR_DOWNLOAD_STAFF="https://school-api.example/Prod/api/StaffQrcodes/";
    public static final String CREATE_STAFF_QRCODES="https://school-api.example/Prod/api/Create_StaffQr";
    public static final String CHILD_PRG_FEE_DISCOUNT = "https://school-api.example/Prod/api/get_Child_Fee_Discounts/";
    public static final String UPDATE_AUTHORISED_PICKUPS = "https://school-api.example/Prod/api/Update_Child_AuthorisedPickups/";
    public static final String DELETE_CONVERSATION = "https://school-api.example/Prod/api/delete_SCactivity";
    public static final String EDIT_STAFF = "https://school-api.example/Prod/api/EditStaff/";
    public static final String MAKE_STAFF_UNMARK = "https://school-api.example/Prod/api/Making_Staff_Unmark/";
    public static final String UPDATING_STU_COUNTERS = "https://school-api.example/Prod/api/updatingCounters/";
    /**
     * The inventory group follows one shape. Paths that add a vendor, item, category, bundle or
     * order have no trailing slash, while the edit, delete, list and specific-order paths end in
     * one. The two update paths, updateInventory and updatingStockItems, are also complete as
     * written.
     */
    public static final String ADD_VENDOR = "https://school-api.example/Prod/api/AddVendor";
    public static final String EDIT_VENDOR = "https://school-api.example/Prod/api/EditVendor/";
    public static final String GET_ALL_VENDORS = "https://school-api.example/Prod/api/AllVendors/";
    public static final String UPDATE_IN_INVENTORY_COLLECTION = "https://school-api.example/Prod/api/updateInventory";
    public static final String UPDATE_QUANTITY_IN_STOCK_ITEMS = "https://school-api.example/Prod/api/updatingStockItems";
    public static final String ADD_STOCK_ITEM = "https://school-api.example/Prod/api/AddItem";
    public static final String DELETE_VENDOR = "https://school-api.example/Prod/api/deleteVendor/";
    public static final String GET_ALL_STOCK_ITEMS = "https://school-api.example/Prod/api/AllItems/";
    public static final String EDIT_STOCK_ITEM = "https://school-api.example/Prod/api/EditItem/";
    public static final String DELETE_STOCK_ITEM = "https://school-api.example/Prod/api/deleteItem/";
    public static final String GET_FRANCHISE_STOCK_ITEMS = "https://school-api.example/Prod/api/Franchise_AllItems/";
    public static final String ADD_CATEGORY = "https://school-api.example/Prod/api/AddCategory";
    public static final String EDIT_CATEGORY = "https://school-api.example/Prod/api/EditCategory/";
    public static final String DELETE_CATEGORY = "https://school-api.example/Prod/api/deleteCategory/";
    public static final String GET_ALL_CATEGORIES = "https://school-api.example/Prod/api/AllCategories/";
    public static final String ADD_BUNDLE = "https://school-api.example/Prod/api/AddBundle";
    public static final String EDIT_BUNDLE = "https://school-api.example/Prod/api/EditBundle/";
    public static final String DELETE_BUNDLE = "https://school-api.example/Prod/api/deleteBundle/";
    public static final String GET_FRANCHISE_ALL_BUNDLES = "https://school-api.example/Prod/api/franchise_Allbundles/";
    public static final String GET_ALL_BUNDLES = "https://school-api.example/Prod/api/Allbundles/";
    public static final String ADD_NEW_ORDER = "https://school-api.example/Prod/api/AddOrder";
    public static final String GET_ALL_ORDERS = "https://school-api.example/Prod/api/AllOrders/";
    public static final String GET_SPECIFIC_ORDER = "https://school-api.example/Prod/api/SpecificOrder/";
    public static final String EDIT_ORDER = "https://school-api.example/Prod/api/EditOrder/";
    public static final String DELETE_ORDER = "https://school-api.example/Prod/api/deleteOrder/";
    public static final String UPDATE_ORDER_STATUS = "https://school-api.example/Prod/api/updateOrderStatus/";
    public static final String ADD_ASSESSMENT = "https://school-api.example/Prod/api/Add_Assessment";
    public static final String ADD_EDIT_CHILD_PRG_FEE = "https://school-api.example/Prod/api/UpdateChild_FeeDetails/";
    public static final String EDIT_ASSESSMENT = "https://school-api.example/Prod/api/edit_Assessment/";
    public static final String GET_SPECIFIC_ASSESSMENT = "https://school-api.example/Prod/api/Get_Specific_Assessment/";
    public static final String GET_REFERRAL_CODE = "https://school-api.example/Prod/api/myReferral_code/";
    public static final String GET_STAR = "https://school-api.example/Prod/api/tags/";
    public static final String GET_TAGS = "https://school-api.example/Prod/api/tags/";
    public static final String ADD_TAGS = "https://school-api.example/Prod/api/Add_tags";
    public static final String EDIT_TAGS = "https://school-api.example/Prod/api/Edit_tags/";
    public static final String GET_TAGS_FEE = "https://school-api.example/Prod/api/tags/";
    public static final String GET_ALL_ALBUMS = "https://school-api.example/Prod/api/get_Albums/";
    public static final String GET_SPECIFIC_ALBUM = "https://school-api.example/Prod/api/get_specific_Album/";
    public static final String ADD_ALBUM = "https://school-api.example/Prod/api/Add_Album";
    /**
     * Unlike ADD_ALBUM, which is complete as written, this path ends in a slash and so takes an
     * appended segment. The same holds for the remove, share and notify album paths.
     */
    public static final String ADD_PHOTOS = "https://school-api.example/Prod/api/add_pic_toAlbum/";
    public static final String REMOVE_PHOTOS = "https://school-api.example/Prod/api/Remove_Pics_FrmAlbum/";
    public static final String GET_LABELS = "https://school-api.example/Prod/api/labels/";
    public static final String ISSUE_TO_PARENTS = "https://school-api.example/Prod/api/issueToParents";
    public static final String SHARE_ALBUM_WITH_PARENTS = "https://school-api.example/Prod/api/Add_Edit_AlbumPrgms/";
    public static final String NOTIFY_PARENTS = "https://school-api.example/Prod/api/Album_NotifyToParents/";
    public static final String GET_ALL_OBSERVATIONS = "https://school-api.example/Prod/api/tags/";
    /**
     * Unlike GET_ALL_OBSERVATIONS, which holds the tags/ URL, this points at the
     * Child_Observation_Activity path.
     */
    public static final String GET_ALL_OBSERVATIONS1 = "https://school-api.example/Prod/api/Child_Observation_Activity/";
    public static final String HISTORY_GET = "https://school-api.example/Prod/api/Default_History/";
    /**
     * The last segment contains a dot before the trailing slash. The dot is part of the path name,
     * so appended text still goes after the slash as usual.
     */
    public static final String HISTORY_GET_FILTER = "https://school-api.example/Prod/api/History_Search_Pagination3.1/";
    /**
     * The demo paths sit under nested request/ and demo/ folders on the school host. Only
     * DEMO_USER_DETAILS ends in a slash.
     */
    public static final String OTP_DEMO = "https://school-api.example/Prod/api/request/DemoRequest";
    public static final String DEMO_OTP_CHECKING = "https://school-api.example/Prod/api/demo/otp_Checking";
    public static final String DEMO_USER_DETAILS = "https://school-api.example/Prod/api/demo/requestSaving/";
    public static final String GET_SPECIFIC_EXPENSE_BILL = "https://school-api.example/Prod/api/Specific_Expense_Bill/";
    public static final String APPROVAL_BILL = "https://school-api.example/Prod/api/PaymentApproval_Edit/";
    public static final String MARK_AS_PAID = "https://school-api.example/Prod/api/Mark_As_Paid_Edit/";
    public static final String EDIT_SCHOOL_DETAILS = "https://school-api.example/Prod/api/Edit_School/";
    public static final String DELETE_REPLY_OR_COMMENT = "https://school-api.example/Prod/api/Update_ReactionStatus";
    public static final String ADD_EXPENSE_TAGS = "https://school-api.example/Prod/api/Add_expenseTag";
    public static final String EDIT_EXPENSE_BILL = "https://school-api.example/Prod/api/Edit_Expense_Bill/";
    public static final String GET_EXPENSE_TAGS = "https://school-api.example/Prod/api/get_expenseTags/";
    public static final String GET_ALL_TEMPLATEDATA = "https://school-api.example/Prod/api/getAlltemplates/";
    public static final String GET_TEMPLATES = "https://school-api.example/Prod/api/get_Template/";
    public static final String DELETE_LAST_REPLY = "https://school-api.example/Prod/api/deleteReply";
    public static final String EDIT_TEMPLATE = "https://school-api.example/Prod/api/update_Template/";
    /**
     * Has no trailing slash, while GET_TEMPLATES and GET_ALL_TEMPLATEDATA nearby end in one, so
     * only those two take an appended segment.
     */
    public static final String GET_SPECIFIC_TEMPLATE = "https://school-api.example/Prod/api/get_Specific_Template";
    public static final String GET_SPECIFIC_CONVERSATION = "https://school-api.example/Prod/api/Get_Specific_SCActivity/";
    public static final String GET_PICKUP_POINT_DATA = "https://school-api.example/Prod/api/get_Specific_pickupPoint/";
    public static final String GET_ROUTES_LIST = "https://school-api.example/Prod/api/Get_Routes_OF_School/";
    public static final String GET_PICKUP_POINTS_LIST = "https://school-api.example/Prod/api/Get_pickupPoint_OF_School/";
    public static final String SCHOOL_STAFF_LIST = "https://school-api.example/Prod/api/Staff_List/";
    public static final String GET_SPECIFIC_PARENT_NOTE = "https://school-api.example/Prod/api/SpecificParentNote/";
    public static final String GET_ROUTE_TRACK = "https://school-api.example/Prod/api/Tracking_PickupPoint/";
    public static final String GET_EXPENSE_BILLS = "https://school-api.example/Prod/api/get_Expense_Bills/";
    public static final String GET_ALL_STOCK_ALERTS = "https://school-api.example/Prod/api/GetAlerts/";
    public static final String UPDATE_ALERTS = "https://school-api.example/Prod/api/UpdateAlerts/";
    public static final String EDIT_PARENT_NOTES = "https://school-api.example/Prod/api/Parentnotes_Edit_Status/";
    /**
     * Ends with "JWT=", so the appended token becomes that query parameter's value. Per the URL
     * rules, a token containing characters such as "&" or "+" must be percent-encoded first, or it
     * would split or alter the query.
     */
    public static final String GO_TO_SKOLLY = "https://partner-portal.example/?rest_route=/simple-jwt-login/v1/autologin&JWT=";
    public static final String SKOLLY_GET_TOKEN = "https://partner-portal.example/?rest_route=/simple-jwt-login/v1/auth&username=teacher&password=YOUR_PASSWORD";
    public static final String ADD_STAFF_COMMUNICATION = "https://school-api.example/Prod/api/Add_SCActivity";
    public static final String ADD_ACTION_TO_TIMELINE = "https://school-api.example/Prod/api/Enquiry_TimeLineUpdate";
    public static final String ADD_EDIT_SC_REPLY="https://school-api.example/Prod/api/Add_Edit_Reply";
    public static final String ADD_EDIT_SC_COMMENT="https://school-api.example/Prod/api/Add_Edit_SCActivity_Comment";
    public static final String GET_CCTV_LINKS = "https://school-api.example/Prod/api/SchoolPrograms_cclinks/";
    public static final String GET_ROUTE_DATA= "https://school-api.example/Prod/api/Specific_route/";
    public static final String GET_AUTHORISED_PICKUPS = "https://school-api.example/Prod/api/Get_Child_AuthorisedPickups/";
    public static final String ADD_SCHOOL_BILL="https://school-api.example/Prod/api/Add_School_Bills";
    public static final String ADD_EDIT_REPLY= "https://school-api.example/Prod/api/Add_Edit_CommentReply";
    public static final String SIGNUP_CREDENTIALS="https://signup-api.example/Prod/api/SignUp-AppCredentials";
    /**
     * Equal as a string to UPDATE_SMS_COUNTER, so either one yields the same request path.
     */
    public static final String  UPDATE_COUNTER="https://school-api.example/Prod/api/Updating_Sms_Counter/";
    public static final String PRIME_REG_PAYMENT ="https://school-api.example/Prod/api/PayingFor_Prime2020";
    public static final String GET_PRIME2020_OFFER="https://school-api.example/Prod/api/Prime2020_Offer/";
    public static final String GET_ALL_NOTIFICATIONS="https://school-api.example/Prod/api/Staff_Notifications";
    public static final String GET_ALL_NOTICE="https://school-api.example/Prod/api/get_School_Notice_Board/";
    public static final String GET_SLOT_DETAILS="https://school-api.example/Prod/api/Slots_Info_promos_rewards/";
    public static final String GET_PARENT_NOS="https://school-api.example/Prod/api/Parent_MobileNumbers/";
    /**
     * GET_SS_RATIO ends in a slash while GET_SS_DETAILS on the next line does not, so only the
     * first takes an appended segment.
     */
    public static final String GET_SS_RATIO="https://school-api.example/Prod/api/get_Room_Ratio/";
    public static final String GET_SS_DETAILS="https://school-api.example/Prod/api/detail_Room_Ratio";
    public static final String DELETE_EXPENSE_BILL= "https://school-api.example/Prod/api/delete_Expense_Bill";
    public static final String EDIT_DRIVER= "https://school-api.example/Prod/api/EditDriver/";
    public static final String UPGRADE_PACKAGE="https://school-api.example/Prod/api/Package_Upgrade";
    public static final String GET_REWARDS_N_CLAIMS="https://school-api.example/Prod/api/RewardsNClaims/";
    public static final String GET_REWARDS_HISTORY="https://school-api.example/Prod/api/RewardsHistory";
    public static final String REINVITE_PARENTS="https://school-api.example/Prod/api/Parent_Login_Details/";
    public static final String STAFF_REINVITE="https://school-api.example/Prod/api/Staff_Last_Login/";
    public static final String DRIVER_REINVITE="https://school-api.example/Prod/api/Driver_Last_Login/";
    public static final String STAFF_SEND_REINVITE_SMS="https://school-api.example/Prod/api/staff_driver_Reinvite";
    public static final String SEND_REINVITE_SMS="https://school-api.example/Prod/api/Reinvite_parents";
    public static final String GRADUATING_CHILD= "https://school-api.example/Prod/api/Graduate_Child/";
    public static final String GET_ALL_ASSESSMENT_TEMPLATES=  "https://school-api.example/Prod/api/getAll_Assessmenttemplates/";
    public static final String DELETE_ASSESSMENT =  "https://school-api.example/Prod/api/delete_Entire_Assessment/";
    public static final String ADD_EXPENSE_BILL = "https://school-api.example/Prod/api/Add_Expense_Bill";
    public static final String DELETE_BILL = "https://school-api.example/Prod/api/delete_Specific_Bill/";
    public static final String DRIVER_DELETE = "https://school-api.example/Prod/api/delete_driver/";
    public static final String EDIT_CONVERSATION = "https://school-api.example/Prod/api/Edit_SCActivity";
    public static final String EDIT_STUDENT = "https://school-api.example/Prod/api/EditStudent/";
    public static final String GET_ACTIVE_NOTIFICATIONS_COUNT = "https://school-api.example/Prod/api/Active_Notification_Count";
    public static final String GET_ALL_PROGRAMS_OF_STUDENT = "https://school-api.example/Prod/api/Child_Programs/";
    public static final String GET_ALL_QRCODES = "https://school-api.example/Prod/api/downloadQr/";
    public static final String GET_CHILD_ATTACHMENTS = "https://school-api.example/Prod/api/Get_Child_Profile_Attachments/";
    public static final String UPDATE_CHILD_ATTACHMENTS = "https://school-api.example/Prod/api/Update_Child_Profile_Attachments/";
    public static final String GET_DRIVER_PROFILE = "https://school-api.example/Prod/api/Driver_Profile/";
    public static final String GET_EXPENSE_BILLS_ONLY_STAFF = "https://school-api.example/Prod/api/get_StaffAdded_Expense_Bills/";
    /**
     * Sits under the labels/ path, so it equals GET_LABELS followed by "Specific_Enquiry/". It is
     * a separate literal, though, so changing GET_LABELS does not move it.
     */
    public static final String GET_SPECIFIC_ENQUIRY = "https://school-api.example/Prod/api/labels/Specific_Enquiry/";
    public static final String MAKE_UNMARK = "https://school-api.example/Prod/api/Making_Unmark/";
    public static final String SCHOOL_ADD_DRIVER = "https://school-api.example/Prod/api/AddDriver";
    public static final String SCHOOL_ADD_STAFF = "https://school-api.example/Prod/api/AddStaff";
    public static final String SCHOOL_BILLS_ORDER_ID = "https://school-api.example/Prod/api/School_Bills_Orderid";
    public static final String SCHOOL_DRIVERS_LIST = "https://school-api.example/Prod/api/School_Drivers_List/";
    public static final String SCHOOL_HELP = "https://app-bucket.example/Help/Help_School_FAQs.json";
    public static final String SCHOOL_HELP_VIDEOS = "https://app-bucket.example/Help/Help_School_Videos.json";
    public static final String SMS_CHECKING = "https://school-api.example/Prod/api/smsChecking/";
    /**
     * The path nests delete_staff under a delete/ folder and ends in a slash, unlike the flat
     * delete_driver path used by DRIVER_DELETE.
     */
    public static final String STAFF_DELETE = "https://school-api.example/Prod/api/delete/delete_staff/";
    public static final String STAFF_FLAG_INVALID = "https://school-api.example/Prod/api/Staff_Flag_Invalid";
    public static final String STAFF_SET_PASSWORD = "https://school-api.example/Prod/api/staff_set_Password";
    /**
     * Must be referenced exactly as gET_PARENT_NOTES, because Java identifiers are case-sensitive.
     */
    public static final String gET_PARENT_NOTES = "https://school-api.example/Prod/api/All_ParentNotes/";

    // attendance states
    public static final String ABSENT = "ABSENT";
    /**
     * These attendance words are plain strings rather than an enum, so the compiler will not stop
     * other text from being passed where one of ABSENT, LEAVE or UNMARK is expected.
     */
    public static final String LEAVE = "LEAVE";
    public static final String UNMARK = "UNMARK";

    // request codes for picking media and files
    public static final int CAMERA_REQUEST = 0;
    /**
     * Each picker has its own small integer, so a returned result can be matched to the request
     * that started it. Reusing one of 0 to 4 for a new picker would make two requests
     * indistinguishable, so a new one needs an unused value such as 5.
     */
    public static final int GALLERY_REQUEST = 1;
    public static final int DOCUMENT = 2;
    public static final int AUDIO = 3;
    public static final int GALLERY_VIDEO = 4;
}
