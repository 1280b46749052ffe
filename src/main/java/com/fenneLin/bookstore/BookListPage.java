/*
 * Mutable page result with status, title, total and a raw item list, starting null or zero.
 */
package com.fenneLin.bookstore;

import java.util.List;

public class BookListPage {
    public int status;
    public String title;
    public int total;
    public List items;

    public BookListPage() {
        title = null;
        status = 0;
        items = null;
    }
}
