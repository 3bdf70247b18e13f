/*
 * Holds process-wide session state as static fields that other classes read and overwrite
 * directly; values start as null and nothing here persists them.
 */
package com.quaneto.shreejibulionnew;

public class App {

    public static String DeviceID, RegId;
    public static String userId, userMobileNo, userPin, clientId, userType;
    public static String city, firstName, lastName;
    public static String verificationCode;
    public static Boolean loginStatus;
    public static String NotificationSize;
    public static String isNotification;
    public static Boolean isTrading, isHistory, isLogin, isPrice, isAddClick;

    public App() {
    }


}
