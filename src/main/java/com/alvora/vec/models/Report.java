package com.alvora.vec.models;

/**
 * One inspection of a list: notes holds make, model and year; ready marks it done.
 */
public class Report {
    public String id = "";
    public String VIN = "";
    public String notes = "";
    public boolean ready;
}
