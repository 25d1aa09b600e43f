/*
 * Holds string names for the account error, service type, service icon, login success and logout
 * events. The fields are public, static and not final, so any code can reassign them.
 */
package com.cyvaza.date.service;

public class ServiceEventNames
{
    public static String accountErrorEvent = "com.cyvaza.service.CommonEventNames.ACCOUNT_ERROR";
    public static String serviceTypeEvent = "com.cyvaza.service.CommonEventNames.GET_SERVICE_TYPE";
    public static String serviceIconEvent = "com.cyvaza.service.CommonEventNames.SET_SERVICE_ICON";

    public static String loginSuccessEvent = "com.cyvaza.service.CommonEventNames.LOGIN_SUCCESS";
    public static String userLogoutEvent = "com.cyvaza.service.CommonEventNames.USER_LOGOUT";
}
