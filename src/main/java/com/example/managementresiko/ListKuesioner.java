package com.example.managementresiko;

import androidx.appcompat.app.AppCompatActivity;

// The list of questionnaires, opened when the respondent is done here.
public class ListKuesioner extends AppCompatActivity {
}
