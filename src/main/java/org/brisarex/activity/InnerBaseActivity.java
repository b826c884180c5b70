package org.brisarex.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Root of the activity hierarchy; BaseActivity builds on it.
 */
public abstract class InnerBaseActivity extends AppCompatActivity {
}
