/*
 * Base for the app's activities: on creation it takes the support action bar, turns off its home
 * and up affordances and gives it the shared title string, so subclasses start from the same bar.
 */
package com.quadedor.apps.timesheet.nfc.activities.base;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.quadedor.apps.timesheet.nfc.R;

public abstract class BaseActivity extends AppCompatActivity {

    public ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(R.string.title);
    }
}
