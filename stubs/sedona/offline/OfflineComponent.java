// Stand-in for the device framework's sedona.offline.OfflineComponent: a component of an OfflineApp with its children.
package sedona.offline;

import java.util.ArrayList;

import sedona.Component;
import sedona.Link;
import sedona.Type;

public class OfflineComponent
  extends Component
{
  public OfflineComponent(Type type) { this(type, null, -1); }

  public OfflineComponent(Type type, String name) { this(type, name, -1); }

  /** id -1 means none yet: OfflineApp.assignIds gives one. */
  public OfflineComponent(Type type, String name, int id)
  {
    super(type, name, id);
  }

  public OfflineComponent[] children() { return (OfflineComponent[])kids.toArray(new OfflineComponent[kids.size()]); }

  public Component[] getChildren() { return children(); }

  public Component getParent() { return parent; }

  /** The links from or to this component. */
  public Link[] links() { return app == null ? new Link[0] : app.linksOf(id); }

  public void rename(String name) { this.name = name; }

  void setId(int id) { this.id = id; }

  OfflineApp app;
  OfflineComponent parent;
  final ArrayList kids = new ArrayList();
}
