// Stand-in for the device framework's sedona.sox.SoxComponentListener: told when a SoxComponent changes.
package sedona.sox;

/**
 * Mask bits: 1 tree, 2 config, 4 runtime, 8 links.
 */
public interface SoxComponentListener
{
  public void changed(SoxComponent c, int mask);
}
