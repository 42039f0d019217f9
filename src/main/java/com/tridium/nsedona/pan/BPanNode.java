package com.tridium.nsedona.pan;

import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A node in a PAN graph, identified by primaryId. secondaryId is optional and defaults to an empty
 * string. LinkPair names nodes by primaryId in its error message.
 */
public class BPanNode
  extends BComponent 
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "icon"


  /**
   * Slot for the {@code icon} property.
   * @see com.tridium.nsedona.pan.BPanNode#getIcon
   * @see com.tridium.nsedona.pan.BPanNode#setIcon
   */
  public static final Property icon = newProperty(0, BIcon.std("wireless.png"), null);

  /**
   * Get the {@code icon} property.
   * @see com.tridium.nsedona.pan.BPanNode#icon
   */
  public BIcon getIcon() { return (BIcon)get(icon); }

  /**
   * Set the {@code icon} property.
   * @see com.tridium.nsedona.pan.BPanNode#icon
   */
  public void setIcon(BIcon v) { set(icon, v, null); }

  //endregion Property "icon"

  //region Property "status"

  /**
   * Slot for the {@code status} property.
   * @see com.tridium.nsedona.pan.BPanNode#getStatus
   * @see com.tridium.nsedona.pan.BPanNode#setStatus
   */
  public static final Property status = newProperty(Flags.READONLY, BStatus.ok, null);

  /**
   * Get the {@code status} property.
   * @see com.tridium.nsedona.pan.BPanNode#status
   */
  public BStatus getStatus() { return (BStatus)get(status); }

  /**
   * Set the {@code status} property.
   * @see com.tridium.nsedona.pan.BPanNode#status
   */
  public void setStatus(BStatus v) { set(status, v, null); }

  //endregion Property "status"

  //region Property "faultCause"

  /**
   * Slot for the {@code faultCause} property.
   * @see com.tridium.nsedona.pan.BPanNode#getFaultCause
   * @see com.tridium.nsedona.pan.BPanNode#setFaultCause
   */
  public static final Property faultCause = newProperty(Flags.READONLY, "", null);

  /**
   * Get the {@code faultCause} property.
   * @see com.tridium.nsedona.pan.BPanNode#faultCause
   */
  public String getFaultCause() { return getString(faultCause); }

  /**
   * Set the {@code faultCause} property.
   * @see com.tridium.nsedona.pan.BPanNode#faultCause
   */
  public void setFaultCause(String v) { setString(faultCause, v, null); }

  //endregion Property "faultCause"

  //region Property "primaryId"

  /**
   * Slot for the {@code primaryId} property.
   * @see com.tridium.nsedona.pan.BPanNode#getPrimaryId
   * @see com.tridium.nsedona.pan.BPanNode#setPrimaryId
   */
  public static final Property primaryId = newProperty(0, "", null);

  /**
   * Get the {@code primaryId} property.
   * @see com.tridium.nsedona.pan.BPanNode#primaryId
   */
  public String getPrimaryId() { return getString(primaryId); }

  /**
   * Set the {@code primaryId} property.
   * @see com.tridium.nsedona.pan.BPanNode#primaryId
   */
  public void setPrimaryId(String v) { setString(primaryId, v, null); }

  //endregion Property "primaryId"

  //region Property "secondaryId"

  /**
   * Slot for the {@code secondaryId} property.
   * @see com.tridium.nsedona.pan.BPanNode#getSecondaryId
   * @see com.tridium.nsedona.pan.BPanNode#setSecondaryId
   */
  public static final Property secondaryId = newProperty(0, "", null);

  /**
   * Get the {@code secondaryId} property.
   * @see com.tridium.nsedona.pan.BPanNode#secondaryId
   */
  public String getSecondaryId() { return getString(secondaryId); }

  /**
   * Set the {@code secondaryId} property.
   * @see com.tridium.nsedona.pan.BPanNode#secondaryId
   */
  public void setSecondaryId(String v) { setString(secondaryId, v, null); }

  //endregion Property "secondaryId"

  //region Type

  @Override 
  public Type getType() { return TYPE; }
  /**
   * status and faultCause are flagged READONLY, which blocks user edits but not the setters above.
   */
  public static final Type TYPE = Sys.loadType(BPanNode.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BPanNode()
  {
  }
  
  /**
   * Convenience constructor for nodes that have only a primary id.
   */
  public BPanNode(String primaryId)
  {
   // Leaves secondaryId as an empty string rather than null.
   this(primaryId, "");
  }
  
  public BPanNode(String primaryId, String secondaryId)
  {
    setPrimaryId(primaryId);
    setSecondaryId(secondaryId);
  }
  
  /***
   * @return this slot's primaryId.
   */
  public String toString(Context cx) 
  { 
    // Display text is only the primary id, so a node made with the no-arg constructor shows as
    // empty until setPrimaryId is called.
    return getPrimaryId(); 
  }
}
