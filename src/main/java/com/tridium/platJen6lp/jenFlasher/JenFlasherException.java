/*
 * IOException subtype for flasher failures; its package-private constructors mean only code in
 * this package creates it, and IOException handlers also catch it.
 */
package com.tridium.platJen6lp.jenFlasher;

import java.io.IOException;

public class JenFlasherException extends IOException
{
    //**************************************************************************
    //Constructors
    //**************************************************************************

    JenFlasherException()
    {
        super();
    }

    JenFlasherException(String message)
    {
        super(message);
    }
}
