/*
 * Reports boot loader protocol failures as an IOException carrying a message.
 */
package com.tridium.platJen6lp.jenFlasher;

import java.io.IOException;

public class JennicBootLdrException extends IOException {

    JennicBootLdrException() {}

    JennicBootLdrException(String msg) {
        super(msg);
    }
}
