// Stand-in for the host's javax.baja.sys.BComponentEvent: a change of a component (id says which kind) handed to views registered for it.
package javax.baja.sys;

public class BComponentEvent
  extends BStruct
{
  /**
   * Niagara defines more ids, such as FLAGS_CHANGED.
   */
  public static final int PROPERTY_CHANGED = 0, PROPERTY_ADDED = 1, PROPERTY_REMOVED = 2, PROPERTY_RENAMED = 3, PROPERTIES_REORDERED = 4, TOPIC_FIRED = 5;
  public BComponentEvent() { this(0, null, null); }
  public BComponentEvent(int id, BComponent source, Slot slot) { this.id = id; this.source = source; this.slot = slot; }
  public int getId() { return id; }
  public BComponent getSourceComponent() { return source; }
  public Slot getSlot() { return slot; }
  public String toString() { return "ComponentEvent " + id + " " + slot; }
  private final int id;
  private final BComponent source;
  private final Slot slot;
}
