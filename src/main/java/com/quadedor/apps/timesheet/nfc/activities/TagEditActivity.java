/*
 * Shows the tag edit screen by inflating activity_tag_edit after BaseActivity's setup; this class
 * reads no intent data or tag URI.
 */
package com.quadedor.apps.timesheet.nfc.activities;

import android.os.Bundle;

import com.quadedor.apps.timesheet.nfc.R;
import com.quadedor.apps.timesheet.nfc.activities.base.BaseActivity;

/**
 * Tag Edit Activity
 */
public class TagEditActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_edit);
    }

}
