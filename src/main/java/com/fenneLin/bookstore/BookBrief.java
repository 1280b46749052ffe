/*
 * Mutable record of kind, title, subtitle and index; title starts null, subtitle empty.
 */
package com.fenneLin.bookstore;

public class BookBrief {
    public int kind;
    public String title;
    public String subtitle;
    public int index;

    public BookBrief() {
        kind = 0;
        title = null;
        subtitle = "";
    }
}
