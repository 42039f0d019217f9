// Stand-in for the host's javax.baja.platform.ICancelHint: lets a long platform operation ask whether the user cancelled it.
package javax.baja.platform;

public interface ICancelHint
{
  public boolean isCanceled();

  /** Thrown by an operation that stops because it was cancelled. */
  public static class CanceledException
    extends Exception
  {
    public CanceledException() { super("Canceled"); }
  }
}
