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

  /**
   * Always 1.0 in this stub; the host returns the module's declared vendor version.
   */
  public Version getVendorVersion() { return new Version("1.0"); }

  /** A file of the module (a class-path resource on the local disk); null if absent. */
  public javax.baja.file.BIFile findFile(javax.baja.file.FilePath path)
  {
    java.net.URL u = BModule.class.getClassLoader().getResource(path.getBody().replaceFirst("^/", ""));
    if (u == null || !"file".equals(u.getProtocol())) return null;
    try { return javax.baja.file.BFileSystem.INSTANCE.findFile(javax.baja.file.BFileSystem.INSTANCE.localFileToPath(new java.io.File(u.toURI()))); }
    catch (java.net.URISyntaxException e) { return null; }
  }

  /** A child of a module directory; null if absent. */
  public javax.baja.file.BIFile getChild(javax.baja.file.BIFile dir, String name) { return javax.baja.file.BFileSystem.INSTANCE.findFile(dir.getFilePath().merge(name)); }

  public String toString() { return name; }

  private final String name;
}
