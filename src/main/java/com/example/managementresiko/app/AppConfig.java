package com.example.managementresiko.app;

public class AppConfig {
    // Respondent data on the questionnaire server; the respondent number is appended. It points at
    // the stand-in server in stubs/ on this machine, on its default port.
    public static final String URL_DATA_RISK = "http://localhost:8765/data_risk?no_responden=";
}
