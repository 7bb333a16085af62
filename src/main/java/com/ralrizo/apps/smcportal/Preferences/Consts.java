package com.ralrizo.apps.smcportal.Preferences;

/**
 * Endpoint roots and fixed request values shared by the repositories and callers.
 */
public class Consts {
    /**
     * The portal's root, from the "smcportal.portal" system property where one is set, so that runs
     * and tests can point the app at a server on this machine.
     */
    public static final String decreeIP = System.getProperty("smcportal.portal", "https://portal-hub.example/");
    public static final String BASEURL = decreeIP + "portalhub/api/";
    /**
     * Only TokenRepository builds its client on this root; every other repository uses BASEURL.
     */
    public static final String TOKEN_URL = decreeIP + "portalhub/";
    public static String header = "application/x-www-form-urlencoded";
    public static String bearer = "Bearer ";
    public static final String GRANT_TYPE = "password";
    public static final String USERNAME_TOKEN = "YOUR_TOKEN_USERNAME";
    public static final String PASSWORD_TOKEN = "YOUR_TOKEN_PASSWORD";
}
