// SKELETON: compile-only shell, to be written.
package com.uuzuche.lib_zxing.activity;
import android.content.Context;
public class ZXingLibrary { public static void initDisplayOpinion(Context c) {} }
