/*
 * Resolves an ord against the app component space under a base object. A SOX session gives its nav
 * child named by the scheme id. Any other object implementing ISoxAppResolver resolves the query
 * itself. Anything else yields null.
 */
package com.tridium.nsedona.sox;

import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.space.BComponentSpace;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSoxAppScheme extends BOrdScheme
{

  /**
   * Scheme id and nav child name of the default app component.
   */
  private static final String DEFAULT_APP = "soxapp";


  /**
   * The singleton instance of this class.
   */
  public static final BSoxAppScheme INSTANCE = new BSoxAppScheme(DEFAULT_APP);

  /**
   * Basic constructor.
   */
  private BSoxAppScheme(String schemeId)
  {
    super(schemeId);
  }

/////////////////////////////////////////////////////////////////
// Resolution
/////////////////////////////////////////////////////////////////

  @Override
  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    BObject b = base.get();
    OrdTarget ret = null;
    // The query body is not read on this path. The nav child is cast to BComponentSpace, so a
    // child of any other type throws ClassCastException.
    if (b instanceof BSoxSession)
    {
      BSoxSession session = (BSoxSession)b;
      final BComponentSpace appComp = (BComponentSpace)session.getNavChild(DEFAULT_APP);
      ret = new OrdTarget(base, appComp);
    }
    else if (b instanceof ISoxAppResolver)
    {
      // The resolver gets the original base and query unchanged, and its result is returned as is.
      ISoxAppResolver res = ((ISoxAppResolver)b);
      ret = res.resolve(base, query);
    }
    return ret;
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSoxAppScheme.class);
}
