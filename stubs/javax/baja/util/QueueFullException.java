// Stand-in for the host's javax.baja.util.QueueFullException: a bounded Queue refused an item.
package javax.baja.util;

public class QueueFullException
  extends RuntimeException
{
  public QueueFullException() { super("Queue full"); }
}
