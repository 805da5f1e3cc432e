package com.neusoft.saca.cloudpush.sdk.activity;

import androidx.fragment.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
    }
}
