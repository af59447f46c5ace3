package com.lenovo.alexa.activity;

import android.os.Bundle;
import android.view.View;

import com.lenovo.alexa.R;

/**
 * Things to try, opened from Settings; its back button returns there.
 */
public class TryThingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_try_things);
        findViewById(R.id.btn_back_try_things_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
