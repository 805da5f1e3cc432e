/*
 * Holds mutable static network settings: a 20 000 ms timeout, the server address, base API URL and
 * success code.
 */
package com.talvano.hcm.utils.rxJava;

public class Constants {

    public static int DEFAULT_TIMEOUT = 20 * 1000;

    public static String IP = "app-server.example:8002";
    public static String SERVER_HOST = "80";
    /**
     * Built once when the class loads, so later changes to IP do not change this URL.
     */
    public static String API_SERVER_URL = "http://" + IP + "/castelearning3/";
    public static int ResponseSuccess = 0;
}
