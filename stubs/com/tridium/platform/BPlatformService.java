// Stand-in for the host's com.tridium.platform.BPlatformService: a service for one platform feature, with the host's lexicon.
package com.tridium.platform;

import javax.baja.sys.BAbstractService;
import javax.baja.util.Lexicon;

public abstract class BPlatformService
  extends BAbstractService
{
  public abstract void loadPlatformServiceProperties();

  protected void loadLibraries() {}

  public boolean isValidPlatform() { return true; }

  public void setPlatformServiceDescription(String s) {}

  /** The lexicon of the service's module. */
  public Lexicon getLexicon() { return Lexicon.make(getType()); }
}
