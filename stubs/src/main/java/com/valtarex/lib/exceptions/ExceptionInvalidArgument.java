// Stand-in for the maker's common library: thrown when a method is given an invalid argument.
package com.valtarex.lib.exceptions;

public class ExceptionInvalidArgument extends Exception {
    public ExceptionInvalidArgument(String message) {
        super(message);
    }
}
