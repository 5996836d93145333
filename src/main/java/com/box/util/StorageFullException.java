/*
 * Checked exception whose fixed message says storage space is insufficient for writing.
 */
package com.box.util;

public class StorageFullException extends Exception {

    public StorageFullException() {
        super("存储空间不足，无法写入");
    }

}
