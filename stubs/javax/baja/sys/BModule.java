// Stand-in for the host's javax.baja.sys.BModule: a module by name, with its lexicon.
package javax.baja.sys;

import javax.baja.util.Lexicon;
import javax.baja.util.Version;

public final class BModule
  extends BObject
{
  public BModule(String name) { this.name = name; }

  public String getModuleName() { return name; }

  public Lexicon getLexicon() { return Lexicon.make(name); }

  public Version getVendorVersion() { return new Version("1.0"); }

  public String toString() { return name; }

  private final String name;
}
