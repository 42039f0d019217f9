/*
 * Registers the sax ord scheme, which turns a target pointing at a BSaxFile into a target for that
 * file's opened BSaxSpace. A private constructor keeps INSTANCE as the only instance.
 */
package com.tridium.nsedona.sax;

import javax.baja.naming.BOrdScheme;
import javax.baja.naming.InvalidOrdBaseException;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.SyntaxException;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSaxScheme
  extends BOrdScheme
{

  private BSaxScheme()
  {
    super("sax");
  }

  public static final BSaxScheme INSTANCE = new BSaxScheme();

  /**
   * @return Returns the TYPE
   */
  public Type getType()
  {
    return TYPE;
  }
  public static final Type TYPE = Sys.loadType(BSaxScheme.class);
  
  public OrdTarget resolve(OrdTarget base, OrdQuery query)
    throws SyntaxException, UnresolvedException
  {
    // Any other base is rejected, so sax: must follow a file ord, as it does in
    // BSaxFile.getNavOrd.
    if (!(base.get() instanceof BSaxFile))
      throw new InvalidOrdBaseException("Must be SaxFile: " + base.get().getType());
      
    // This cast relies on BSaxFile.doOpen producing a BSaxSpace.
    BSaxSpace space = (BSaxSpace)((BSaxFile)base.get()).open();
    // The new target keeps base as its parent and holds the space, so a following query such as
    // slot: resolves against the space.
    return new OrdTarget(base, space);
  }

}
