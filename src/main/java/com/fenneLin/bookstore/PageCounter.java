/*
 * A static int count shared by all callers; reset sets it to zero.
 */
package com.fenneLin.bookstore;

public class PageCounter {
    public static void reset() { count = 0; }
    public static int count;
}
