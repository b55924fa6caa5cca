package com.example.managementresiko;

import androidx.appcompat.app.AppCompatActivity;

// The sign-in screen, opened on logout.
public class Login_Activity extends AppCompatActivity {
}
