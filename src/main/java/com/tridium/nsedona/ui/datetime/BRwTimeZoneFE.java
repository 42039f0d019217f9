/*
 * Shows the supported time zone IDs as a sorted drop-down list and lets the user pick one.
 * doLoadValue builds a new drop-down on each load, keeps only IDs that contain a slash after their
 * first character, and selects the zone being edited. doSetReadonly and doSaveValue both use that
 * drop-down, so they need a prior load. Saving looks the selected ID up in the time zone database.
 */
package com.tridium.nsedona.ui.datetime;

import java.util.Arrays;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;
import javax.baja.timezone.TimeZoneDatabase;
import javax.baja.ui.BListDropDown;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BRwTimeZoneFE extends BWbFieldEditor
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////


  public Type getType() { return TYPE; }
  public final static Type TYPE = Sys.loadType(BRwTimeZoneFE.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  protected void doLoadValue(BObject obj, Context cx)
  {
    BTimeZone tz = (BTimeZone)obj;
    
    String ids[] = TimeZoneDatabase.getAllSupportedZoneIds();
    Arrays.sort(ids);
    
    zones = new BListDropDown();
    // The drop-down's events are relayed to the editor's own actionPerformed and setModified, so
    // picking a zone marks the editor modified.
    linkTo(null, zones, BListDropDown.actionPerformed, actionPerformed);
    linkTo(null, zones, BListDropDown.valueModified, setModified);
    for(int i = 0; i < ids.length; ++i)
    {
      String id = ids[i];
      // indexOf('/') > 0 keeps IDs in region/city form; IDs with no slash, or one only at the
      // start, are left out of the list.
      if (id.indexOf('/') > 0) zones.getList().addItem(id);
    }
    zones.setSelectedItem(tz.getId());
    
    setContent(zones);
  }

  protected void doSetReadonly(boolean readonly)
  {
    zones.setDropDownEnabled(!readonly);
  }
  
  protected BObject doSaveValue(BObject oldVal, Context cx)
    throws Exception
  {
    // The selected item is read back as the zone ID string that was added to the list.
    String s = (String)zones.getSelectedItem(); 
    return TimeZoneDatabase.getTimeZone(s);
  }

  private BListDropDown zones;
}
