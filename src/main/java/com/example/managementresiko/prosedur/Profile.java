package com.example.managementresiko.prosedur;

import androidx.fragment.app.Fragment;

// A section of the procedure; every destination of the navigation graph shows it.
public class Profile extends Fragment {
}
