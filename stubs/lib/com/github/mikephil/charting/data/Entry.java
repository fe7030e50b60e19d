// SKELETON: compile-only shell, to be written.
package com.github.mikephil.charting.data;
public class Entry { }
