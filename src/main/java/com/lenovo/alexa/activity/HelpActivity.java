package com.lenovo.alexa.activity;

import android.os.Bundle;
import android.view.View;

import com.lenovo.alexa.R;

/**
 * Help text, opened from Settings; its back button returns there.
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        findViewById(R.id.btn_back_help_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends only this screen; the back stack brings back the screen that opened it.
                finish();
            }
        });
    }
}
