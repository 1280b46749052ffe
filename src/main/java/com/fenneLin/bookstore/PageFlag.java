/*
 * One static int count, which stays zero until some caller assigns it.
 */
package com.fenneLin.bookstore;

public class PageFlag {
    public static int count;
}
