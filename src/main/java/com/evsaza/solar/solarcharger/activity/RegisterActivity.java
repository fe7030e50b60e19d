package com.evsaza.solar.solarcharger.activity;

import com.evsaza.solar.solarcharger.base.BaseActivity;

// SKELETON: compile-only shell, to be written.
public class RegisterActivity extends BaseActivity {
}
