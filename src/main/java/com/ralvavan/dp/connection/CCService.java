/*
 * Lists the kiosk-server calls as constants; each passes a pattern and a service name to the
 * constructor, and the two getters give them back for building a request.
 */
package com.ralvavan.dp.connection;

/**
 * The kiosk-server ("CC") services: each is a pattern (service family) and a service name, both
 * sent in the request envelope.
 */
public enum CCService {
    APPLICATION_CERTIFICATE("application", "getCertificate"),
    SESSION_OPEN("session", "open"),
    DEVICE_REGISTER("device", "register"),
    USER_RIGHTS("account", "getUserRights"),
    ACCOUNT_LINK("account", "link"),
    ACCOUNT_LINK_SAML("account", "linkSaml"),
    ACCOUNT_UNLINK("account", "unlink"),
    ACCOUNT_CREATE("account", "create"),
    ACCOUNT_RESET_PASSWORD("account", "resetPassword"),
    VOUCHER_USE("voucher", "use"),
    /**
     * Several constants share a pattern and differ only by service name, and some share a service
     * name across patterns, so a call is told apart by the pair, not by either part.
     */
    STITCH_GET("stitch", "get"),
    STITCH_GET_LOCALIZED("stitch", "getLocalized"),
    ISSUE_GET("issue", "get"),
    /**
     * The service name here is getByBundleId, not the plain get used by ISSUE_GET and
     * CATEGORY_GET.
     */
    TITLE_GET("title", "getByBundleId"),
    TITLE_GET_BY_BUNDLE_IDS("title", "getByBundleIds"),
    TITLE_GET_WITH_PURCHASES("title", "getWithPurchases"),
    TITLE_ISSUES("title", "getIssues"),
    ISSUE_GET_BY_IDS("issue", "getByIds"),
    ISSUE_GET_PURCHASED("issue", "getPurchased"),
    CATEGORY_GET("category", "get"),
    CATEGORY_ISSUES("category", "getIssues"),
    CATEGORY_TITLES("category", "getTitles"),
    CATEGORY_SUB_CATEGORIES("category", "getSubCategories"),
    REMOTE_USER_DATA_GET_ALL("remoteUserData", "getAll"),
    REMOTE_USER_DATA_GET("remoteUserData", "get"),
    REMOTE_USER_DATA_ADD("remoteUserData", "add"),
    REMOTE_USER_DATA_REMOVE("remoteUserData", "remove"),
    PURCHASE_PRODUCTS("purchase", "getProducts"),
    PURCHASE_VALIDATE_RECEIPT("purchase", "validateReceipt");

    /**
     * Both final and set once per constant, so every call reads the same pair.
     */
    private final String _pattern;
    private final String _service;

    CCService(String pattern, String service) {
        _pattern = pattern;
        _service = service;
    }

    public String getPattern() {
        return _pattern;
    }

    public String getService() {
        return _service;
    }
}
