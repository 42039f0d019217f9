/*
 * Checks that the three BSedonaBoolean constants can be looked up by name, report the expected
 * boolean value, and convert to and from sedona.Bool in both directions.
 */
package com.tridium.nsedona.test;

import javax.baja.sedona.sys.BSedonaBoolean;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.test.BTest;

import sedona.Bool;

/**
 * Test cases for Sedona Boolean
 *
 */
public class BSedonaBooleanTest
    extends BTest
{

  public void test()
      throws Exception
  {
    verifyEq(BSedonaBoolean.False,BSedonaBoolean.make("False"));
    verifyEq(BSedonaBoolean.True,BSedonaBoolean.make("True"));
    verifyEq(BSedonaBoolean.Null,BSedonaBoolean.make("Null"));

    boolean b;

    b = false;
    // Comparing with == shows that make returns the shared constant itself, not just an equal
    // copy.
    if (BSedonaBoolean.False == BSedonaBoolean.make("False"))
      b = true;
    verify(b);

    b = false;
    if (BSedonaBoolean.True == BSedonaBoolean.make("True"))
      b = true;
    verify(b);

    b = false;
    if (BSedonaBoolean.Null == BSedonaBoolean.make("Null"))
      b = true;
    verify(b);

    verify(!BSedonaBoolean.False.getBoolean());
    verify(BSedonaBoolean.True.getBoolean());
    // Null reports true from getBoolean, as this test expects, so callers cannot use getBoolean
    // alone to tell Null from True.
    verify(BSedonaBoolean.Null.getBoolean());

    // The three checks that follow assert the reverse mapping, so together these six lines require
    // a one-to-one match between the constants and Bool values.
    verifyEq(BSedonaBoolean.False.toBool(),Bool.FALSE);
    verifyEq(BSedonaBoolean.True.toBool(),Bool.TRUE);
    verifyEq(BSedonaBoolean.Null.toBool(),Bool.NULL);

    verifyEq(BSedonaBoolean.fromBool(Bool.FALSE),BSedonaBoolean.False);
    verifyEq(BSedonaBoolean.fromBool(Bool.TRUE),BSedonaBoolean.True);
    verifyEq(BSedonaBoolean.fromBool(Bool.NULL),BSedonaBoolean.Null);
  }

  public Type getType()
  {
    return TYPE;
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BSedonaBooleanTest.class);

}
