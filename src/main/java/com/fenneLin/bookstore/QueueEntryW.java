/*
 * Pairs a BookRepository with a flag and an index. The repository reference cannot be reassigned,
 * but the flag and index can change.
 */
package com.fenneLin.bookstore;

class QueueEntryW {
    QueueEntryW(BookRepository repository, boolean flag, int index) {
        this.repository = repository;
        this.flag = flag;
        this.index = index;
    }

    final BookRepository repository;
    boolean flag;
    int index;
}
