/*
 * Replacement for the old support library's SparseArrayCompat (see ../view/ViewPager.java).
 */
package android.support.v4.util;

public class SparseArrayCompat<E> extends androidx.collection.SparseArrayCompat<E> {
}
