/*
 * Defines the operations a Sedona-backed component space offers: schema lookup, creating
 * components and loading them by id, and editing values, components, links, names and child order.
 * SedonaSyncBuffer turns committed Niagara sync ops into calls on these methods, and
 * BFwSedonaComponent reads the schema through getSchema.
 */
package com.tridium.nsedona.sys;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import sedona.Component;
import sedona.Schema;
import sedona.Slot;
import sedona.Value;

public interface BISedonaSpace
  extends BInterface
{
  public Schema getSchema()
    throws Exception;

  public Component newInstance(String typeName)
    throws Exception;

  public Component loadSedonaComponent(int compId);

  public void set(BSedonaComponent comp, Slot slot, Value val)
    throws Exception;

  public BSedonaComponent addComponent(Component parent, sedona.Type type, String name, Value[] config)
    throws Exception;

  public void addLink(Component fromComp, Slot fromSlot, Component toComp, Slot toSlot)
    throws Exception;

  public void removeComponent(Component comp)
    throws Exception;

  public void removeLink(Component fromComp, Slot fromSlot, Component toComp, Slot toSlot)
    throws Exception;

  public void rename(Component comp, String name)
    throws Exception;

  public void reorder(Component comp, int[] order)
    throws Exception;
  
  /**
   * Loading the array descriptor and taking its component type yields this interface's class. The
   * class is cached in BISedonaSpaceTypes on first use.
   */
  public static final Type TYPE = Sys.loadType(BISedonaSpaceTypes.sedonaSpaceClass == null ? (BISedonaSpaceTypes.sedonaSpaceClass = BISedonaSpaceTypes.loadClass("[Lcom.tridium.nsedona.sys.BISedonaSpace;", false)) : BISedonaSpaceTypes.sedonaSpaceClass);
}
