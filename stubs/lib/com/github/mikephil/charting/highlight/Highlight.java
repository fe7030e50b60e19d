// SKELETON: compile-only shell, to be written.
package com.github.mikephil.charting.highlight;
public class Highlight { }
