/*
 * Central table of fixed endpoint strings for the merchant app. Each constant is one full absolute
 * URL for a backend action, such as announcements, chat, orders, bank binding, payments or role
 * profiles. The table also holds two map-search endpoints, two web pages and one page-size number.
 * Callers read these fields directly and make their own requests; nothing here joins URLs at
 * runtime, so the host and API prefix are repeated inside every string. All fields are
 * compile-time constants, so the compiler copies their values into each class that uses them, and
 * those classes must be recompiled when a value changes.
 */
package com.mivara.homemerchant;

/**
 * Holds only static constants, with no instance state and no methods.
 */
public class ApiUrls {
    /**
     * Announcement endpoints: checknew, markasread, read and list all sit under API_BASE_URL plus
     * /announce, written out in full rather than built from that prefix.
     */
    public static final String ANNOUNCE_CHECK_NEW_URL = "https://api.merchant.example/apiv1/announce/checknew";

    public static final String ANNOUNCE_MARK_AS_READ_URL = "https://api.merchant.example/apiv1/announce/markasread";

    public static final String ANNOUNCE_READ_URL = "https://api.merchant.example/apiv1/announce/read";

    public static final String ANNOUNCE_LIST_URL = "https://api.merchant.example/apiv1/announce/list";

    /**
     * One of two version endpoints; VERSION_CHECK_ANDROID_COMPANY_APP_URL uses a separate
     * version-check path.
     */
    public static final String APP_VERSION_CHECK_UPDATE_URL = "https://api.merchant.example/apiv1/appversion/checkupdate";

    /**
     * AMap place-search endpoints (search around a point, and search by keyword) on a different
     * host and scheme from the backend; AMAP_BASE_URL is their shared root.
     */
    public static final String AMAP_PLACE_AROUND_URL = "http://restapi.amap.com/v3/place/around";

    public static final String AMAP_PLACE_TEXT_URL = "http://restapi.amap.com/v3/place/text";

    public static final String AMAP_BASE_URL = "http://restapi.amap.com";

    /**
     * Static page on a separate pages host, like RULES_URL, rather than an API call.
     */
    public static final String AGREEMENTS_URL = "http://pages.merchant.example/app/agreements.html";

    /**
     * Edits the deployer profile; ROLE_DEPLOYER_EDIT_URL is a different path (/edit) and is not
     * interchangeable with this one.
     */
    public static final String ROLE_DEPLOYER_EDIT_PROFILE_URL = "https://api.merchant.example/apiv1/roledeployer/editprofile";

    /**
     * Chat endpoints: pull, read, list, checknew and msglist, all under /chat.
     */
    public static final String CHAT_PULL_URL = "https://api.merchant.example/apiv1/chat/pull";

    public static final String CHAT_READ_URL = "https://api.merchant.example/apiv1/chat/read";

    public static final String CHAT_LIST_URL = "https://api.merchant.example/apiv1/chat/list";

    public static final String CHAT_CHECK_NEW_URL = "https://api.merchant.example/apiv1/chat/checknew";

    public static final String CHAT_MSG_LIST_URL = "https://api.merchant.example/apiv1/chat/msglist";

    /**
     * Equals BASE_URL plus "/apiv1"; every constant on the api host starts with it except
     * HOME_LOGIN_URL. Because the strings are spelled out, changing the host or version means
     * editing each one.
     */
    public static final String API_BASE_URL = "https://api.merchant.example/apiv1";

    public static final String BASE_URL = "https://api.merchant.example";

    /**
     * Server paths mix camelCase (getDesignType), hyphenated (company-bank) and run-together
     * (checkupdate) forms; each string must match the server path exactly as written.
     */
    public static final String ORDER_GET_DESIGN_TYPE_URL = "https://api.merchant.example/apiv1/order/getDesignType";

    public static final String COMPANY_BIND_URL = "https://api.merchant.example/apiv1/companyaccount/bind";

    /**
     * Company bank endpoints: binding, payhash, payhash-validate, list, code and validate, each a
     * separate path under /company-bank.
     */
    public static final String COMPANY_BANK_BINDING_URL = "https://api.merchant.example/apiv1/company-bank/binding";

    public static final String COMPANY_BANK_PAYHASH_VALIDATE_URL = "https://api.merchant.example/apiv1/company-bank/payhash-validate";

    public static final String COMPANY_BANK_LIST_URL = "https://api.merchant.example/apiv1/company-bank/list";

    public static final String COMPANY_BANK_CODE_URL = "https://api.merchant.example/apiv1/company-bank/code";

    public static final String COMPANY_BANK_PAYHASH_URL = "https://api.merchant.example/apiv1/company-bank/payhash";

    public static final String COMPANY_BANK_VALIDATE_URL = "https://api.merchant.example/apiv1/company-bank/validate";

    public static final String COMMENT_DELETE_FOR_ME_URL = "https://api.merchant.example/apiv1/comment/delete-for-me";

    public static final String COMMENT_LIST_URL = "https://api.merchant.example/apiv1/comment/list";

    /**
     * Same string as COMPANY_VERIFY_CODE_CREATE_URL below; they are separate fields, so changing
     * one leaves the other on the old path.
     */
    public static final String COMPANY_VERIFY_CODE_CREATE_2_URL = "https://api.merchant.example/apiv1/companyaccount/createverifycode";

    public static final String COMPANY_VERIFY_CODE_CREATE_URL = "https://api.merchant.example/apiv1/companyaccount/createverifycode";

    /**
     * Case endpoints: readfull, readorder and list.
     */
    public static final String CASE_READ_FULL_URL = "https://api.merchant.example/apiv1/case/readfull";

    public static final String CASE_READ_ORDER_URL = "https://api.merchant.example/apiv1/case/readorder";

    public static final String CASE_LIST_URL = "https://api.merchant.example/apiv1/case/list";

    public static final String COMPANY_REGISTER_URL = "https://api.merchant.example/apiv1/companyaccount/register";

    public static final String COMMENT_CREATE_URL = "https://api.merchant.example/apiv1/comment/create";

    public static final String COMPANY_RESET_PASSWORD_URL = "https://api.merchant.example/apiv1/companyaccount/resetpassword";

    public static final String CONTACT_LIST_RECENT_URL = "https://api.merchant.example/apiv1/contact/listRecent";

    public static final String CONTACT_SEARCH_URL = "https://api.merchant.example/apiv1/contact/search";

    public static final String CONTACT_SEARCH_USER_URL = "https://api.merchant.example/apiv1/contact/search-user";

    /**
     * Finance endpoints: get-my-balance, plus the distinct create and create2 paths.
     */
    public static final String FINANCE_MY_BALANCE_URL = "https://api.merchant.example/apiv1/finance/get-my-balance";

    public static final String FINANCE_CREATE2_URL = "https://api.merchant.example/apiv1/finance/create2";

    public static final String FINANCE_CREATE_URL = "https://api.merchant.example/apiv1/finance/create";

    public static final String FOCUS_LIST_URL = "https://api.merchant.example/apiv1/focus/list";

    /**
     * Same string as DEF_DEPLOY_ORDER_PROGRESS_LIST_URL further down; both fields must be kept in
     * step.
     */
    public static final String DEF_DEPLOY_ORDER_PROGRESS_LIST_ALT_URL = "https://api.merchant.example/apiv1/def-deploy-order-progress/list";

    public static final String DIARY_DELETE_URL = "https://api.merchant.example/apiv1/diary/delete";

    public static final String DEF_DESIGN_ORDER_PROGRESS_LIST_URL = "https://api.merchant.example/apiv1/def-design-order-progress/list";

    /**
     * Same string as DEF_DESIGN_ORDER_PROGRESS_LIST_URL just above.
     */
    public static final String DEF_DESIGN_ORDER_PROGRESS_LIST_ALT_URL = "https://api.merchant.example/apiv1/def-design-order-progress/list";

    public static final String DIARY_LIST_URL = "https://api.merchant.example/apiv1/diary/list";

    /**
     * The def-* endpoints return lookup lists: district, bank, price range, style and
     * goodat-style.
     */
    public static final String DEF_DISTRICT_LIST_URL = "https://api.merchant.example/apiv1/def-district/list";

    public static final String DEF_DEPLOY_ORDER_PROGRESS_LIST_URL = "https://api.merchant.example/apiv1/def-deploy-order-progress/list";

    public static final String DEF_BANK_LIST_URL = "https://api.merchant.example/apiv1/def-bank/list";

    public static final String DIARY_CREATE_URL = "https://api.merchant.example/apiv1/diary/create";

    public static final String DEF_PRICE_RANGE_LIST_URL = "https://api.merchant.example/apiv1/def-price-range/list";

    public static final String DEF_GOODAT_STYLE_LIST_URL = "https://api.merchant.example/apiv1/def-goodat-style/list";

    public static final String DEF_STYLE_LIST_URL = "https://api.merchant.example/apiv1/def-style/list";

    /**
     * Groupon endpoints: release, listreleased, list and read; the benefit group at the end uses
     * the same four action names.
     */
    public static final String GROUPON_RELEASE_URL = "https://api.merchant.example/apiv1/groupon/release";

    public static final String GROUPON_LISTRELEASED_URL = "https://api.merchant.example/apiv1/groupon/listreleased";

    public static final String GROUPON_LIST_URL = "https://api.merchant.example/apiv1/groupon/list";

    public static final String GROUPON_READ_URL = "https://api.merchant.example/apiv1/groupon/read";

    /**
     * The only backend URL outside /apiv1, built on BASE_URL alone; it is distinct from LOGIN_URL,
     * which uses companylogin/login.
     */
    public static final String HOME_LOGIN_URL = "https://api.merchant.example/home/login";

    public static final String LIVECASE_READ_ORDER_UNIQ_URL = "https://api.merchant.example/apiv1/livecase/readorderuniq";

    public static final String LIVECASE_READ_URL = "https://api.merchant.example/apiv1/livecase/read";

    public static final String LOGIN_URL = "https://api.merchant.example/apiv1/companylogin/login";

    public static final String MYHOUSE_CREATE_URL = "https://api.merchant.example/apiv1/myhouse/create";

    public static final String MYHOUSE_EDIT_URL = "https://api.merchant.example/apiv1/myhouse/edit";

    public static final String MYHOUSE_LIST_URL = "https://api.merchant.example/apiv1/myhouse/list";

    public static final String MYHOUSE_READ_URL = "https://api.merchant.example/apiv1/myhouse/read";

    /**
     * Notify endpoints: companychecknew, checknew, delete, companyasread, list and markasread.
     */
    public static final String NOTIFY_COMPANY_CHECK_NEW_URL = "https://api.merchant.example/apiv1/notify/companychecknew";

    public static final String NOTIFY_CHECK_NEW_URL = "https://api.merchant.example/apiv1/notify/checknew";

    public static final String NOTIFY_DELETE_URL = "https://api.merchant.example/apiv1/notify/delete";

    /**
     * Same string as NOTIFY_DELETE_URL just above.
     */
    public static final String NOTIFY_DELETE_ALT_URL = "https://api.merchant.example/apiv1/notify/delete";

    /**
     * Path segment is companyasread, which differs from the markasread segment of
     * NOTIFY_MARK_AS_READ_URL.
     */
    public static final String NOTIFY_COMPANY_READ_URL = "https://api.merchant.example/apiv1/notify/companyasread";

    public static final String NOTIFY_LIST_URL = "https://api.merchant.example/apiv1/notify/list";

    public static final String ORDER_GET_DEPLOY_TYPE_URL = "https://api.merchant.example/apiv1/order/getDeployType";

    /**
     * Order endpoints cover create, read (directread and readorder), list, edit, finish, invoices,
     * progress ratio, company orders, new unique id and the type lookups.
     */
    public static final String ORDER_CREATE_URL = "https://api.merchant.example/apiv1/order/create";

    public static final String ORDER_DIRECT_READ_URL = "https://api.merchant.example/apiv1/order/directread";

    public static final String ORDER_READ_URL = "https://api.merchant.example/apiv1/order/readorder";

    public static final String ORDER_LIST_URL = "https://api.merchant.example/apiv1/order/list";

    public static final String ORDER_NEW_UNIQ_ID_URL = "https://api.merchant.example/apiv1/order/getNewOrderUniqId";

    public static final String NOTIFY_MARK_AS_READ_URL = "https://api.merchant.example/apiv1/notify/markasread";

    public static final String ORDER_INVOICES_URL = "https://api.merchant.example/apiv1/order/order-invoices";

    public static final String ORDER_EDIT_URL = "https://api.merchant.example/apiv1/order/edit";

    public static final String ORDER_FINISH_URL = "https://api.merchant.example/apiv1/order/finishorder";

    public static final String ORDER_PROGRESS_RATIO_URL = "https://api.merchant.example/apiv1/order/getOrderProgressRatio";

    public static final String ORDER_COMPANY_ORDERS_URL = "https://api.merchant.example/apiv1/order/company-orders";

    public static final String PRAISE_CANCEL_URL = "https://api.merchant.example/apiv1/praise/cancel";

    public static final String PAY_LIST_URL = "https://api.merchant.example/apiv1/pay/list";

    public static final String PAY_CREATE_URL = "https://api.merchant.example/apiv1/pay/create";

    public static final String PAY_READ_URL = "https://api.merchant.example/apiv1/pay/read";

    public static final String PRAISE_CREATE_URL = "https://api.merchant.example/apiv1/praise/create";

    /**
     * Push device endpoints: savedeviceinfo registers a device and destroydevice removes it, both
     * under /pushservice.
     */
    public static final String PUSH_DESTROY_DEVICE_URL = "https://api.merchant.example/apiv1/pushservice/destroydevice";

    public static final String PUSH_SAVE_DEVICE_INFO_URL = "https://api.merchant.example/apiv1/pushservice/savedeviceinfo";

    public static final String README_LIST_URL = "https://api.merchant.example/apiv1/readme/list";

    public static final String RULES_URL = "http://pages.merchant.example/app/merchant_rules.html";

    /**
     * Deployer and designer role endpoints follow the same pattern: readfore, edit, editprofile,
     * changepassword and list; deployer also has details.
     */
    public static final String ROLE_DEPLOYER_READ_FORE_URL = "https://api.merchant.example/apiv1/roledeployer/readfore";

    public static final String ROLE_DEPLOYER_LIST_URL = "https://api.merchant.example/apiv1/roledeployer/list";

    public static final String ROLE_DEPLOYER_EDIT_URL = "https://api.merchant.example/apiv1/roledeployer/edit";

    public static final String ROLE_DEPLOYER_DETAILS_URL = "https://api.merchant.example/apiv1/roledeployer/details";

    public static final String ROLE_DEPLOYER_CHANGE_PASSWORD_URL = "https://api.merchant.example/apiv1/roledeployer/changepassword";

    public static final String ROLE_DESIGNER_READ_FORE_URL = "https://api.merchant.example/apiv1/roledesigner/readfore";

    public static final String ROLE_DESIGNER_EDIT_URL = "https://api.merchant.example/apiv1/roledesigner/edit";

    public static final String ROLE_DESIGNER_EDIT_PROFILE_URL = "https://api.merchant.example/apiv1/roledesigner/editprofile";

    public static final String ROLE_DESIGNER_CHANGE_PASSWORD_URL = "https://api.merchant.example/apiv1/roledesigner/changepassword";

    public static final String ROLE_DESIGNER_LIST_URL = "https://api.merchant.example/apiv1/roledesigner/list";

    public static final String ROLE_USER_READ_URL = "https://api.merchant.example/apiv1/roleuser/read";

    public static final String ROLE_USER_EDIT_URL = "https://api.merchant.example/apiv1/roleuser/edit";

    /**
     * Single upload endpoint under /storage.
     */
    public static final String STORAGE_UPLOAD_URL = "https://api.merchant.example/apiv1/storage/upload";

    public static final String STREAM_LIST_URL = "https://api.merchant.example/apiv1/stream/list";

    public static final String STREAM_READ_URL = "https://api.merchant.example/apiv1/stream/read";

    public static final String STREAM_CREATE_URL = "https://api.merchant.example/apiv1/stream/create";

    public static final String STREAM_DELETE_URL = "https://api.merchant.example/apiv1/stream/delete";

    public static final String STATS_UPDATE_VIEW_URL = "https://api.merchant.example/apiv1/stats/updateview";

    public static final String TOPICS_READ_URL = "https://api.merchant.example/apiv1/topics/read";

    public static final String TOPIC_TAGS_LIST_URL = "https://api.merchant.example/apiv1/topic-tags/list";

    public static final String TOPIC_TAGS_READ_URL = "https://api.merchant.example/apiv1/topic-tags/read";

    /**
     * Separate version-check path used alongside APP_VERSION_CHECK_UPDATE_URL.
     */
    public static final String VERSION_CHECK_ANDROID_COMPANY_APP_URL = "https://api.merchant.example/apiv1/version-check/androidcompanyapp";

    /**
     * WWHOT_CREATE_ALT_URL, WWHOT_CREATE_ALT2_URL and WWHOT_CREATE_URL all hold the same
     * /wwhot/create string, and the two options fields are likewise identical; each copy must be
     * edited on its own.
     */
    public static final String WWHOT_CREATE_ALT_URL = "https://api.merchant.example/apiv1/wwhot/create";

    public static final String WWHOT_OPTIONS_URL = "https://api.merchant.example/apiv1/wwhot/options";

    public static final String WWHOT_CREATE_ALT2_URL = "https://api.merchant.example/apiv1/wwhot/create";

    public static final String WWHOT_READ_URL = "https://api.merchant.example/apiv1/wwhot/read";

    public static final String WWHOT_LIST_URL = "https://api.merchant.example/apiv1/wwhot/list";

    public static final String WWHOT_OPTIONS_ALT_URL = "https://api.merchant.example/apiv1/wwhot/options";

    public static final String WWHOT_CREATE_URL = "https://api.merchant.example/apiv1/wwhot/create";

    /**
     * The one field that is not a URL: an int page size of 14, also a compile-time constant copied
     * into any class that reads it.
     */
    public static final int PAGE_SIZE = 14;

    /**
     * Benefit endpoints use the same four actions as the groupon group: read, release,
     * listreleased and list.
     */
    public static final String BENEFIT_READ_URL = "https://api.merchant.example/apiv1/benefit/read";

    public static final String BENEFIT_RELEASE_URL = "https://api.merchant.example/apiv1/benefit/release";

    public static final String BENEFIT_LISTRELEASED_URL = "https://api.merchant.example/apiv1/benefit/listreleased";

    public static final String BENEFIT_LIST_URL = "https://api.merchant.example/apiv1/benefit/list";
}
