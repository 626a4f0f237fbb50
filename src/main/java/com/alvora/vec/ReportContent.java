package com.alvora.vec;

/**
 * What ReportFragment hands on: the log XML without the unchecked sections and the chosen report
 * parts.
 */
public class ReportContent {
    public String reportXmlText = "";
    public boolean clientInformation, vehicleInformation, estimatedCost, comments, reportedFault, diagnosticResults;
}
