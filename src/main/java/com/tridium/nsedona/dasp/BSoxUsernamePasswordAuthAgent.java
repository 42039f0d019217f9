package com.tridium.nsedona.dasp;

import java.security.MessageDigest;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BAuthAgent;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;

import sedona.dasp.DaspMsg;

/**
 * BSoxUsernamePasswordAuthAgent is a username/password authentication
 * agent for SOX clients.
 */
public class BSoxUsernamePasswordAuthAgent extends BAuthAgent
{

  /**
   * Single shared instance; the constructor is private.
   */
  public final static BSoxUsernamePasswordAuthAgent INSTANCE = new BSoxUsernamePasswordAuthAgent();
  
  public Type getType() { return TYPE; }
  public static final Type TYPE;
  
  private BSoxUsernamePasswordAuthAgent()
  {
  }
  
  
  /**
   * Returns false for an unknown user or any failure while hashing; only exceptions from the user
   * lookup propagate.
   */
  public boolean authenticate(BUserService userService, DaspMsg hello, DaspMsg open)
    throws Exception
  {
    BUser user = userService.getUser(open.username());
    if (user == null) return false;
    
    try
    {
      // hash <username>:<password> with the digest algorithm from the hello message
      String combo = user.getUsername()+":"+user.getPassword().getString();
      // The algorithm name comes from the hello message; an unsupported name throws and
      // authentication fails.
      MessageDigest md = MessageDigest.getInstance(hello.digestAlgorithm());
      // digest() resets the digest, so its result becomes the start of the second input:
      // H(H(user:password) + nonce).
      md.update(md.digest(combo.getBytes("UTF-8")));

      // append the nonce to that hash, then hash again
      md.update(hello.nonce());

      // compare our combined hash to hash received
      return md.isEqual(md.digest(), open.digest());
    }
    catch (Exception e) { e.printStackTrace(); return false; }
  }



////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  static { TYPE = Sys.loadType(BSoxUsernamePasswordAuthAgent.class); }
}
