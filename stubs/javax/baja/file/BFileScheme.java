// Stand-in for the host's "file:" ord scheme: a file of the base's file space, else of the local file system.
package javax.baja.file;

import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BObject;

public class BFileScheme
  extends BOrdScheme
{
  public static final BFileScheme INSTANCE = new BFileScheme();

  private BFileScheme() { super("file"); }

  public OrdQuery parse(String body) { return new FilePath(body); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    BObject b = base == null ? null : base.get();
    BFileSpace space = b instanceof BFileSpace ? (BFileSpace)b : BFileSystem.INSTANCE;
    BIFile file = space.findFile((FilePath)query);
    if (file == null) throw new UnresolvedException("File not found: " + query);
    return new OrdTarget(base, (BObject)file);
  }
}
