/*
 * Mutable record of a book's details plus paging fields total, offset and limit. The constructor
 * nulls every reference field and sets type to zero; the other ints keep Java's default of zero.
 */
package com.fenneLin.bookstore;

import java.util.List;

public class BookDetail {
    public int state;
    public String name;
    public String author;
    public String cover;
    public String intro;
    public List chapters;
    public int total;
    public int offset;
    public int limit;
    public int type;

    public BookDetail() {
        type = 0;
        name = null;
        author = null;
        cover = null;
        intro = null;
        chapters = null;
    }
}
