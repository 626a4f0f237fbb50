/*
 * Holds one signed-in user's session credentials, account counters and workshop profile text as
 * public mutable fields, each defaulting to an empty string or zero.
 */
package com.alvora.vec.Globals;

public class User {
    public String email = "",sessionId="",sessionName="",token="";
    public int userid = 0,total_diagnostic=0;
    public String name = "";

    public String tallerName = "";
    public String tallerCity = "";
    public String tallerAddress = "";
    public String tallerZip = "";
    public String tallerShedule = "";
    public String tallerService = "";
    public String tallerSlogan = "";
    public String tallerEmail = "";

}
