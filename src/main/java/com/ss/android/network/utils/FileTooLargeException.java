package com.ss.android.network.utils;

import java.io.IOException;

/**
 * A download stopped because the file is larger than the caller allows.
 */
public class FileTooLargeException extends IOException {
    /**
     * Being an IOException, it is caught wherever download I/O errors are.
     */
    public FileTooLargeException(String message) {
        super(message);
    }
}
