// Stand-in for the host's javax.baja.file.IFileFilter: which files a file chooser offers.
package javax.baja.file;

import javax.baja.sys.Context;

public interface IFileFilter
{
  public String getDescription(Context cx);
  public boolean accept(BIFile file);
}
