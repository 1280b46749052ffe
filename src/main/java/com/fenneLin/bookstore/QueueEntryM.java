/*
 * Pairs a BookstoreManager with a flag and an index. The manager reference cannot be reassigned,
 * but the flag and index can change.
 */
package com.fenneLin.bookstore;

class QueueEntryM {
    QueueEntryM(BookstoreManager model, boolean flag, int index) {
        this.model = model;
        this.flag = flag;
        this.index = index;
    }

    final BookstoreManager model;
    boolean flag;
    int index;
}
