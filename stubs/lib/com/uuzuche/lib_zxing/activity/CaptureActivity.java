// SKELETON: compile-only shell, to be written.
package com.uuzuche.lib_zxing.activity;
public class CaptureActivity extends androidx.appcompat.app.AppCompatActivity { }
