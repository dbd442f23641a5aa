// Stand-in for the android-active-record library (org.kroz.activerecord), written for this project; no maker's code.
package org.kroz.activerecord;

/**
 * Thrown when the local database cannot be opened or a record cannot be read or written.
 */
public class ActiveRecordException extends Exception {

    public ActiveRecordException(String message) {
        super(message);
    }

    public ActiveRecordException(Throwable cause) {
        super(cause);
    }
}
