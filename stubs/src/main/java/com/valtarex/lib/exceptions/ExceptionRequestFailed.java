// Stand-in for the maker's common library: thrown when a request to a device or service fails.
package com.valtarex.lib.exceptions;

public class ExceptionRequestFailed extends Exception {
    public ExceptionRequestFailed(String message) {
        super(message);
    }
}
