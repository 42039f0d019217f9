// Stand-in for the device framework's sedona.offline.OfflineLink: a link of an OfflineApp, kept by ids.
package sedona.offline;

import sedona.Link;
import sedona.Slot;

public class OfflineLink
  extends Link
{
  public OfflineLink(OfflineComponent from, Slot fromSlot, OfflineComponent to, Slot toSlot)
  {
    super(from.id(), fromSlot.id, to.id(), toSlot.id);
  }

  public OfflineLink(int fromCompId, int fromSlotId, int toCompId, int toSlotId)
  {
    super(fromCompId, fromSlotId, toCompId, toSlotId);
  }
}
