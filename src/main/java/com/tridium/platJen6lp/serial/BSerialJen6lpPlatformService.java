/*
 * Platform service that holds one BSerialJen6lpAdapter as a property and opens it on request. open
 * stores the OS port name and calls init. init returns early once the adapter is initialised, so a
 * later open with another name does not reopen the port until the adapter is closed.
 */
package com.tridium.platJen6lp.serial;

import com.tridium.platJen6lp.BJen6lpAdapter;
import com.tridium.platJen6lp.BJen6lpPlatformService;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 *  BSerialJen6lpPlatformService opens a serial Jennic adapter.
 *
 */
public class BSerialJen6lpPlatformService
  extends BJen6lpPlatformService
{
	public final static Property serialJennicAdapter = newProperty(0, new BSerialJen6lpAdapter(), null);

	public BSerialJen6lpAdapter getSerialJennicAdapter() { return (BSerialJen6lpAdapter) get(serialJennicAdapter); }
	public void setSerialJennicAdapter(BSerialJen6lpAdapter v) { set(serialJennicAdapter, v, null); }

	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BSerialJen6lpPlatformService.class);

  public BSerialJen6lpPlatformService()
  {
  }

  protected void loadLibraries()
  {
  }
  
  public boolean isValidPlatform()
  {
    return false;
  }

  public int getSlotFlags()
  {
    return 0;
  }

  public boolean useForIP()
  {
    return true;
  }

  public BJen6lpAdapter open(String osName) throws Exception
  {
  	BSerialJen6lpAdapter adapter = getSerialJennicAdapter();
  	adapter.setAdapterOsName(osName);
  	adapter.init();
  	return adapter;
  }
}
