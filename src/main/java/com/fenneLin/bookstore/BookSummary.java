/*
 * Mutable summary record with title, author, cover, counts and a raw item list. The constructor
 * sets the references to null and sets sort and count to zero.
 */
package com.fenneLin.bookstore;

import java.util.List;

public class BookSummary {
    public int total;
    public int sort;
    public String title;
    public String author;
    public String cover;
    public int count;
    public List items;

    public BookSummary() {
        sort = 0;
        title = null;
        author = null;
        cover = null;
        count = 0;
        items = null;
    }
}
