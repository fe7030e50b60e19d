// SKELETON: compile-only shell, to be written.
package com.github.mikephil.charting.components;
public class XAxis { public void setTextSize(float s) {} public void setGridColor(int c) {} }
