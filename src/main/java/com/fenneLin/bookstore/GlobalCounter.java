/*
 * A single static int counter, starting at zero and shared by every caller.
 */
package com.fenneLin.bookstore;

public class GlobalCounter {
    public static int counter = 0;
}
