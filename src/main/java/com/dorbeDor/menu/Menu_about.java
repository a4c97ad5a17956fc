package com.dorbeDor.menu;

import android.os.Bundle;

import com.dorbeDor.Tool.Activity_Webview;
import com.dorbeDor.global.SP_Json_data2;

/**
 * The "about us" page: the in-app web page at the AboutMeUrl the server configures.
 */
public class Menu_about extends Activity_Webview {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("URL2", new SP_Json_data2(this).getAboutMeUrl());
        super.onCreate(savedInstanceState);
    }
}
