// Stand-in for the device framework's sedona.Env: the Sedona home (system property sedona.home) and a millisecond clock.
package sedona;

import java.io.File;

public final class Env
{
  /** The Sedona home: kits/, manifests/, platforms/ and bin/ live under it. */
  public static File home = new File(System.getProperty("sedona.home", System.getProperty("user.dir")));

  /** Monotonic milliseconds. */
  public static long ticks() { return System.nanoTime() / 1000000L; }
}
