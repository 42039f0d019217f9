// Stand-in for the host's javax.baja.sys.Topic: a slot that fires events.
package javax.baja.sys;

public interface Topic
  extends Slot
{
  public Type getEventType();
}
