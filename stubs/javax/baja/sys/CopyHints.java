// Stand-in for the host's javax.baja.sys.CopyHints: options of a copy.
package javax.baja.sys;

public class CopyHints
{
  public boolean exact;
  public boolean defaultOnClone;
  public boolean swizzleHandles;
}
