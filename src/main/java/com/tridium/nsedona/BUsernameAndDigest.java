package com.tridium.nsedona;

import javax.baja.sys.BBlob;
import javax.baja.sys.BString;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Niagara struct pairing a username with a digest blob; both slots start at their type defaults.
 */
public class BUsernameAndDigest extends BStruct
{
  public BUsernameAndDigest(String username)
  {
    setUsername(username);
  }
  
  /**
   * The digest blob is stored as given, with no check of its length or contents.
   */
  public BUsernameAndDigest(String username, BBlob digest)
  {
    setUsername(username);
    setDigest(digest);
  }

  /**
   * Leaves username and digest at BString.DEFAULT and BBlob.DEFAULT.
   */
  public BUsernameAndDigest()
  {
  }
  
  //////////////////////////////////////////////////////////////////////////
  // Property "username"
  //////////////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code username} property.
   * @see com.tridium.nsedona.BUsernameAndDigest#getUsername
   * @see com.tridium.nsedona.BUsernameAndDigest#setUsername
   */
  public static final Property username = newProperty(0, BString.DEFAULT, null);

  /**
   * Get the {@code username} property.
   * @see com.tridium.nsedona.BUsernameAndDigest#username
   */
  public String getUsername() { return getString(username); }

  /**
   * Set the {@code username} property.
   * @see com.tridium.nsedona.BUsernameAndDigest#username
   */
  public void setUsername(String v) { setString(username, v, null); }

  //////////////////////////////////////////////////////////////////////////
  // Property "digest"
  //////////////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code digest} property.
   * @see com.tridium.nsedona.BUsernameAndDigest#getDigest
   * @see com.tridium.nsedona.BUsernameAndDigest#setDigest
   */
  public static final Property digest = newProperty(0, BBlob.DEFAULT, null);
  
  /**
   * Get the {@code digest} property.
   * @see com.tridium.nsedona.BUsernameAndDigest#digest
   */
  public BBlob getDigest() { return (BBlob)get(digest); }

  /**
   * Set the {@code digest} property.
   * @see com.tridium.nsedona.BUsernameAndDigest#digest
   */
  public void setDigest(BBlob v) { set(digest, v, null); }

  //////////////////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }

  /** Static Type instance for BUsernameAndDigest. */
  public static final Type TYPE = Sys.loadType(BUsernameAndDigest.class);

}
