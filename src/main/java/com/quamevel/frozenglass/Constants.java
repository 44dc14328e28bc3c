/*
 * Holds one shared constant, a market search URI string.
 */
package com.quamevel.frozenglass;

public class Constants {

    public final static String MORE_APPS_URL = "market://search?q=pub:Sample+Wallpapers";
}
