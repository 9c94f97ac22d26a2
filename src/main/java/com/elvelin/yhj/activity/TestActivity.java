package com.elvelin.yhj.activity;

import android.os.Bundle;

import com.elvelin.yhj.R;

public class TestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        setContentView(R.layout.activity_test);
    }

}
