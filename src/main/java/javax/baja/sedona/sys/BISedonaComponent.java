package javax.baja.sedona.sys;

import javax.baja.sys.Action;
import javax.baja.sys.BIPropertyContainer;
import javax.baja.sys.BInterface;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BISedonaComponent is the interface expected to implemented
 * by all BSedonaComponents that are cooked Sedona components.
 */
public interface BISedonaComponent
  extends BInterface, BIPropertyContainer
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  /*+ <BEGIN TYPE> +*/
  public static final Type TYPE = begin$TYPE();
  /**
   * An interface cannot hold a mutable static field, so the cached Class lives in the
   * package-private helper BISedonaComponentClasses.
   */
  static Type begin$TYPE() { return Sys.loadType( BISedonaComponentClasses.sedonaComponentClass != null ? BISedonaComponentClasses.sedonaComponentClass : (BISedonaComponentClasses.sedonaComponentClass = BISedonaComponentClasses.classForName( "[Ljavax.baja.sedona.sys.BISedonaComponent;", false))); }
  /*+ <END TYPE> +*/

////////////////////////////////////////////////////////////////
// SLots
////////////////////////////////////////////////////////////////

  /** List of all the cooked slots for this interface. */
  public Slot[] slots();

  /** Get a slot by index. */
  public Slot slot(int i);

  /** Get a slot by name. */
  public Slot slot(String name);

  /** Get a slot by name and assert it is a property. */
  public Property prop(String name);

  /** Get a slot by name and assert it is an action. */
  public Action action(String name);

  /** Get Sedona Type for this interface. */
  public sedona.Type stype();

  /** Get a Sedona slot by name. */
  public sedona.Slot sslot(String name);

  /** Get a Sedona slot by Slot. */
  public sedona.Slot sslot(Slot slot);

}
