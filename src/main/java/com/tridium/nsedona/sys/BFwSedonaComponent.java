/*
 * Holds enough of a Sedona component to rebuild it later as an offline component: its type qname,
 * its schema in binary form and its id. The constructor that takes a Component fills the three
 * hidden read-only properties. toSedonaComponent reverses this, preferring the schema of the
 * owning space and falling back on the stored bytes.
 */
package com.tridium.nsedona.sys;

import javax.baja.security.PermissionException;
import javax.baja.sys.BBlob;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStruct;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import sedona.Buf;
import sedona.Component;
import sedona.Schema;
import sedona.offline.OfflineComponent;

public class BFwSedonaComponent
    extends BStruct
{

////////////////////////////////////////////////////////////////
// Property
////////////////////////////////////////////////////////////////

  public static final Property _schema = newProperty(Flags.HIDDEN|Flags.READONLY, BBlob.DEFAULT, null);
  public static final Property _type = newProperty(Flags.HIDDEN|Flags.READONLY, "", null);
  public static final Property _id = newProperty(Flags.HIDDEN|Flags.READONLY, -1, null);

  public BBlob get_schema() { return (BBlob)get(_schema); }
  
  public void set_schema(BBlob p) { set(_schema, p, null); }
  
  public String get_type() { return getString(_type); }
  
  public void set_type(String p) { setString(_type, p, null); }
  
  public int get_id() { return getInt(_id); }
  
  public void set_id(int p) { setInt(_id, p, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////  

  public Type getType() { return TYPE; }
  
  public static final Type TYPE = Sys.loadType(BFwSedonaComponent.class);

////////////////////////////////////////////////////////////////
// API
////////////////////////////////////////////////////////////////
  
  public BFwSedonaComponent()
  {
  }
  
  /**
   * The schema is written into a Buf, which is trimmed before being wrapped in a blob.
   */
  public BFwSedonaComponent(Component component)
  { 
    set_type(component.type.qname);    
    Buf buf = new Buf();
    component.type.schema.encodeBinary(buf);
    set_schema(BBlob.make(buf.trim()));    
    set_id(component.id());
  }
  
  public OfflineComponent toSedonaComponent()
    throws Exception
  {
    Schema schema = null;
    // A schema from the parent's space takes precedence over the stored copy. The parent's space
    // must implement BISedonaSpace, or the cast fails.
    BComponent parent = getParentComponent();
    if (parent != null)
    {
      BISedonaSpace space = (BISedonaSpace)parent.getSpace();
      if (space != null)
        schema = space.getSchema();  
    }
    if (schema == null)
    {
      byte[] data = get_schema().copyBytes();
      // With no space schema and no stored bytes there is nothing to decode, so a
      // PermissionException is thrown.
      if (data == null || data.length == 0)
        throw new PermissionException();
        
      schema = Schema.decodeBinary(new Buf(data));
    }
    // The type is looked up by qname in whichever schema was chosen. The stored id is passed
    // through, and it stays -1 if it was never set.
    return new OfflineComponent(schema.type(get_type()), null, get_id());
  }
}
