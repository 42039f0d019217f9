// Stand-in for the host's com.tridium.sys.transfer.DeleteOp: deletes a Mark of values from their parents and can add them back with the links the delete broke; a space may give its own (fw 112).
package com.tridium.sys.transfer;

import java.util.ArrayList;

import javax.baja.naming.BOrd;
import javax.baja.space.BComponentSpace;
import javax.baja.space.Mark;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BLink;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Knob;
import javax.baja.sys.Property;

public class DeleteOp
{
  public DeleteOp(Mark mark, Context cx)
  {
    this.mark = mark;
    this.cx = cx;
    this.values = mark.getValues();
  }

  /** The op of the values' space (fw 112) when it gives one, else a plain one. */
  public static DeleteOp make(Mark mark, Context cx)
  {
    BValue v = mark.getValues()[0];
    BComponentSpace space = v.isComponent() ? ((BComponent)v).getComponentSpace() : null;
    Object op = space == null ? null : space.fw(112, mark, cx, null, null);
    return op instanceof DeleteOp ? (DeleteOp)op : new DeleteOp(mark, cx);
  }

  public DeleteOp delete() { return doDelete(); }
  public DeleteOp undelete() { return doUndelete(); }

  public DeleteOp doDelete()
  {
    Process p = new Process(this);
    p.resolveParents();
    p.resolveProps();
    p.save();
    p.explode();
    p.remove();
    return this;
  }

  public DeleteOp doUndelete()
  {
    Process p = new Process(this);
    p.resolveParents();
    p.add();
    return this;
  }

  public Mark getMark() { return mark; }

  protected final Mark mark;
  protected final Context cx;
  protected BValue[] values;
  protected BComponent[] parents;
  protected String[] names;
  protected Property[] props;
  protected int[] flags;
  protected BFacets[] facets;
  private final ArrayList crossing = new ArrayList();

  /** The steps of a delete and of an undelete. */
  public static class Process
  {
    public Process(DeleteOp op) { this.op = op; }

    /** The parents and names are taken once, at the delete, so an undelete adds under the same ones. */
    public void resolveParents()
    {
      if (op.parents != null) return;
      op.parents = new BComponent[op.values.length];
      op.names = new String[op.values.length];
      for (int i=0; i<op.values.length; ++i)
      {
        op.parents[i] = ((BComplex)op.values[i]).getParentComponent();
        op.names[i] = ((BComplex)op.values[i]).getName();
        if (op.parents[i] == null) throw new IllegalArgumentException("No parent: " + op.values[i]);
      }
    }

    public void resolveProps()
    {
      op.props = new Property[op.values.length];
      for (int i=0; i<op.values.length; ++i) op.props[i] = op.parents[i].getProperty(op.names[i]);
    }

    public void save()
    {
      op.flags = new int[op.props.length];
      op.facets = new BFacets[op.props.length];
      for (int i=0; i<op.props.length; ++i)
      {
        op.flags[i] = op.parents[i].getFlags(op.props[i]);
        op.facets[i] = op.props[i].getFacets();
      }
    }

    /** Breaks the links that run from the deleted trees to components outside them, and keeps those and the links into the trees from outside for an undelete. */
    public void explode()
    {
      ArrayList inside = new ArrayList();
      for (int i=0; i<op.values.length; ++i) if (op.values[i].isComponent()) collect((BComponent)op.values[i], inside);
      for (int i=0; i<inside.size(); ++i)
      {
        BComponent c = (BComponent)inside.get(i);
        BLink[] in = c.getLinks();
        for (int j=0; j<in.length; ++j)
        {
          BComponent s = in[j].getSourceComponent();
          if (s != null && !inside.contains(s)) keep(s, in[j], c);
        }
        Knob[] knobs = c.getKnobs();
        for (int k=0; k<knobs.length; ++k)
        {
          BComponent t = (BComponent)knobs[k].getTargetOrd().get(c.getComponentSpace());
          if (inside.contains(t)) continue;
          BLink[] links = t.getLinks();
          for (int j=0; j<links.length; ++j)
            if (links[j].getSourceOrd().equals(knobs[k].getSourceOrd()) && links[j].getSourceSlotName().equals(knobs[k].getSourceSlotName()) && links[j].getTargetSlotName().equals(knobs[k].getTargetSlotName()))
            {
              keep(c, links[j], t);
              t.remove(links[j].getPropertyInParent(), op.cx);
            }
        }
      }
    }

    /** A link that crosses the edge of the deleted trees, by the slot paths of its ends. */
    private void keep(BComponent source, BLink link, BComponent target)
    {
      op.crossing.add(new Object[] { BOrd.make(source.getSlotPath()), link.getSourceSlotName(), BOrd.make(target.getSlotPath()), link.getTargetSlotName() });
    }

    private void collect(BComponent c, ArrayList list)
    {
      list.add(c);
      BComponent[] kids = c.getChildComponents();
      for (int i=0; i<kids.length; ++i) collect(kids[i], list);
    }

    public void remove()
    {
      for (int i=0; i<op.props.length; ++i) op.parents[i].remove(op.props[i], op.cx);
    }

    /** Adds the values back, then each link the delete kept that is not there again. */
    public void add()
    {
      for (int i=0; i<op.values.length; ++i)
        op.parents[i].add(op.names[i], op.values[i], op.flags == null ? 0 : op.flags[i], op.facets == null ? null : op.facets[i], op.cx);
      BComponentSpace space = op.parents[0].getComponentSpace();
      for (int i=0; i<op.crossing.size(); ++i)
      {
        Object[] l = (Object[])op.crossing.get(i);
        BComponent s = (BComponent)((BOrd)l[0]).get(space), t = (BComponent)((BOrd)l[2]).get(space);
        BLink[] links = t.getLinks();
        boolean there = false;
        for (int j=0; j<links.length; ++j)
          there |= links[j].getSourceComponent() == s && links[j].getSourceSlotName().equals(l[1]) && links[j].getTargetSlotName().equals(l[3]);
        if (!there) t.add(null, t.makeLink(s, s.getSlot((String)l[1]), t.getSlot((String)l[3]), op.cx), op.cx);
      }
    }

    private final DeleteOp op;
  }
}
