package com.dorbeDor.More;

import android.os.Bundle;

import com.dorbeDor.Tool.Activity_Webview;
import com.dorbeDor.global.SP_Json_data2;
import com.dorbeDor.global.SP_Mem_States;

/**
 * The questions-and-suggestions page: the in-app web page at the NewSuggestionUrl the server
 * configures, with the member's key.
 */
public class Activity_More_Questions_And_SuggestionsActivity extends Activity_Webview {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("URL2", new SP_Json_data2(this).getNewSuggestionUrl() + "?os=android&apikey=" + new SP_Mem_States(this).getKey());
        super.onCreate(savedInstanceState);
    }
}
