// Stand-in for the host's javax.baja.ui.BWidget: a user-interface element; it draws nothing and holds what the code gives it (child widgets, size, visibility, links between its topics and actions).
package javax.baja.ui;

import java.util.ArrayList;

import javax.baja.gx.BSize;
import javax.baja.gx.Graphics;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Topic;
import javax.baja.ui.event.BFocusEvent;
import javax.baja.ui.event.BMouseEvent;

public class BWidget
  extends BComponent
{
////////////////////////////////////////////////////////////////
// Widget tree
////////////////////////////////////////////////////////////////

  public void setContent(BWidget w) { removeAllWidgets(); if (w != null) addWidget(w); }

  public BWidget getContent() { return kids.isEmpty() ? null : (BWidget)kids.get(0); }

  /** Stand-in helper: adds a child widget outside the slot model. */
  public void addWidget(BWidget w) { if (w == null) return; kids.add(w); w.parentWidget = this; }

  public void removeWidget(BWidget w) { if (kids.remove(w)) w.parentWidget = null; }

  public void removeAllWidgets() { for (int i=0; i<kids.size(); ++i) ((BWidget)kids.get(i)).parentWidget = null; kids.clear(); }

  /** The child widgets: those added as widgets, then widget-valued properties. */
  public BWidget[] getChildWidgets()
  {
    ArrayList r = new ArrayList(kids);
    Property[] props = getPropertiesArray();
    for (int i=0; i<props.length; ++i) { BValue v = get(props[i]); if (v instanceof BWidget && !r.contains(v)) r.add(v); }
    return (BWidget[])r.toArray(new BWidget[r.size()]);
  }

  public BWidget getParentWidget()
  {
    if (parentWidget != null) return parentWidget;
    return getParent() instanceof BWidget ? (BWidget)getParent() : null;
  }

  public BWidgetShell getShell()
  {
    for (BWidget w = this; w != null; w = w.getParentWidget()) if (w instanceof BWidgetShell) return (BWidgetShell)w;
    return null;
  }

  /** Stand-in helper: one line of what this widget holds, for the printed widget tree. */
  public String describe() { return ""; }

  /** Stand-in helper: the widget tree as text, one widget a line, indented by depth. */
  public String toTreeString() { StringBuffer sb = new StringBuffer(); tree(sb, "", null); return sb.toString(); }

  void tree(StringBuffer sb, String indent, String name)
  {
    sb.append(indent).append(name == null ? "" : name + " = ").append(getType());
    String d = describe();
    if (d != null && d.length() > 0) sb.append("  ").append(d.replace("\n", "\n" + indent + "    "));
    if (!visible) sb.append("  (hidden)");
    if (!enabled) sb.append("  (disabled)");
    sb.append('\n');
    BWidget[] c = getChildWidgets();
    for (int i=0; i<c.length; ++i)
      c[i].tree(sb, indent + "  ", c[i].getParent() == this ? c[i].getName() : null);
  }

////////////////////////////////////////////////////////////////
// Layout and painting (nothing is drawn)
////////////////////////////////////////////////////////////////

  public void relayout() {}
  public void repaint() {}
  public void repaint(double x, double y, double w, double h) {}
  public void computePreferredSize() {}
  public void setPreferredSize(double w, double h) { prefW = w; prefH = h; }
  public BSize getPreferredSize() { computePreferredSize(); return BSize.make(prefW, prefH); }
  /** The stand-in lays nothing out: a widget has no size. */
  public double getWidth() { return 0; }
  public double getHeight() { return 0; }
  public double getX() { return 0; }
  public double getY() { return 0; }
  public void paint(Graphics g) {}
  public void setVisible(boolean v) { visible = v; }
  public boolean isVisible() { return visible; }
  public void setEnabled(boolean e) { enabled = e; }
  public boolean isEnabled() { return enabled; }
  /**
   * Focus, traversal and cursor requests are dropped here; the host acts on each.
   */
  public void requestFocus() {}
  public void setFocusTraversable(boolean b) {}
  public void setMouseCursor(MouseCursor c) {}
  public Object widgetSupport(Object o) { return new com.tridium.ui.ShellManager(); }

////////////////////////////////////////////////////////////////
// Events (a run or a test may call them)
////////////////////////////////////////////////////////////////

  public void mousePressed(BMouseEvent e) {}
  public void focusGained(BFocusEvent e) {}

////////////////////////////////////////////////////////////////
// Links from a topic of a source widget to an action or topic of this one
////////////////////////////////////////////////////////////////

  public void linkTo(String name, BComponent src, Slot srcSlot, Slot tgtSlot)
  {
    // A source that is not a widget is never linked, and the name is unused, where the host links
    // any component.
    if (src instanceof BWidget) ((BWidget)src).links.add(new Object[] { srcSlot, this, tgtSlot });
  }

  public void linkTo(BComponent src, Slot srcSlot, Slot tgtSlot) { linkTo(null, src, srcSlot, tgtSlot); }

  public void fire(Topic topic, BValue event, Context cx)
  {
    super.fire(topic, event, cx);
    for (int i=0; i<links.size(); ++i)
    {
      Object[] l = (Object[])links.get(i);
      if (l[0] != topic) continue;
      BWidget t = (BWidget)l[1];
      Slot target = (Slot)l[2];
      if (target.isAction()) t.invoke(target.asAction(), event, cx);
      else if (target.isTopic()) t.fire(target.asTopic(), event, cx);
    }
  }

  private final ArrayList kids = new ArrayList();
  private final ArrayList links = new ArrayList();
  private BWidget parentWidget;
  private double prefW, prefH;
  private boolean visible = true;
  private boolean enabled = true;
}
