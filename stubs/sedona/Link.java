// Stand-in for the device framework's sedona.Link: a link by component and slot ids.
package sedona;

public class Link
{
  public Link(int fromCompId, int fromSlotId, int toCompId, int toSlotId)
  {
    this.fromCompId = fromCompId;
    this.fromSlotId = fromSlotId;
    this.toCompId   = toCompId;
    this.toSlotId   = toSlotId;
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof Link)) return false;
    Link x = (Link)o;
    return x.fromCompId == fromCompId && x.fromSlotId == fromSlotId &&
           x.toCompId == toCompId && x.toSlotId == toSlotId;
  }

  public int hashCode() { return (fromCompId << 24) ^ (fromSlotId << 16) ^ (toCompId << 8) ^ toSlotId; }

  public String toString() { return fromCompId + "." + fromSlotId + " -> " + toCompId + "." + toSlotId; }

  public final int fromCompId;
  public final int fromSlotId;
  public final int toCompId;
  public final int toSlotId;
}
