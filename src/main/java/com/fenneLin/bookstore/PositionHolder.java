/*
 * Per-instance count plus a four-slot int array, both zeroed on creation.
 */
package com.fenneLin.bookstore;

public class PositionHolder {
    public int count = 0;
    public int[] points = new int[4];
}
