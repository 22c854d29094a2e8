/*
 * Shows the tag list screen by inflating activity_tag_list after BaseActivity's setup; this class
 * runs no query and reads no intent.
 */
package com.quadedor.apps.timesheet.nfc.activities;

import android.os.Bundle;

import com.quadedor.apps.timesheet.nfc.R;
import com.quadedor.apps.timesheet.nfc.activities.base.BaseActivity;

/**
 * Tag List Activity
 */
public class TagListActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_list);
    }

}
