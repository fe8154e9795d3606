/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package com.torvenex.house2014;

public final class Manifest { 
    public static final class permission { 
        public static final String JPUSH_MESSAGE="com.torvenex.house2014.permission.JPUSH_MESSAGE"; 
    } 
}
