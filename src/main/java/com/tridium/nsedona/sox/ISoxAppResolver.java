package com.tridium.nsedona.sox;

import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;

/**
 * An ISoxAppResolver implementation provides hints on how to resolve <code>ord</code>s to 
 * sedona <code>App</code>s
 * 
 */
public interface ISoxAppResolver
{
   OrdTarget resolve(OrdTarget base, OrdQuery query);
}
