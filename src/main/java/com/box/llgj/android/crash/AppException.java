/*
 * Checked exception that carries only a message.
 */
package com.box.llgj.android.crash;

public class AppException extends Exception {

    public AppException(String detailMessage) {
        super(detailMessage);
    }

}
