/*
 * Maps values between the Sedona sys kit and Niagara simples. toNiagara picks the Niagara default
 * value for a Sedona slot type, toNiagaraType returns that value's type, and toSedona converts a
 * Niagara value back by the same type id. toNiagaraFacet converts one Sedona facet entry. The byte
 * constants are the Sedona type ids the switches match on.
 */
package com.tridium.nsedona.util;

import javax.baja.sedona.sys.BSedonaBoolean;
import javax.baja.sys.BBlob;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFloat;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

import sedona.Bool;
import sedona.Buf;
import sedona.Facets;
import sedona.Int;
import sedona.Str;
import sedona.Value;
import sedona.util.TextUtil;

/**
 * Simple value type utilities.
 * The types are handled with their id's as follows:
 *   <li>{@link #voidId}
 *   <li>{@link #boolId}
 *   <li>{@link #byteId}
 *   <li>{@link #shortId}
 *   <li>{@link #intId}
 *   <li>{@link #longId}
 *   <li>{@link #floatId}
 *   <li>{@link #doubleId}
 *   <li>{@link #bufId}
 *   <li>{@link #strId}
 */
public class ValueUtil
{
  public static Type toNiagaraType(sedona.Type type, Facets facets)
  {
    BSimple v = toNiagara(type, facets);
    return v == null ? null : v.getType();
  }

  public static BSimple toNiagara(sedona.Type type, Facets facets)
  {
    // Type ids below are matched without their kit, so any type whose kit id is not 0 is refused
    // with IllegalStateException.
    if (type.kit.id != 0) throw new IllegalStateException("Not sys kit " + type);

    // check for enum
    if (facets != null && (facets.gets("range")) != null && type.isInteger())
      return BDynamicEnum.DEFAULT;

    // simples
    switch(type.id)
    {
      // Void maps to null, which toNiagaraType turns into a null Type and BSedonaAction reads as
      // an action with no parameter.
      case voidId:    return null;
      case boolId:    return BSedonaBoolean.Null;
      // Byte, short and int all widen to BInteger; an integer type with a range facet has already
      // been returned as a dynamic enum above.
      case byteId:    return BInteger.DEFAULT;
      case shortId:   return BInteger.DEFAULT;
      case intId:     return BInteger.DEFAULT;
      case longId:    return BLong.DEFAULT;
      case floatId:   return BFloat.DEFAULT;
      case doubleId:  return BDouble.DEFAULT;
      // A buffer with the asStr facet set maps to a string; toSedona mirrors this by checking
      // whether the value is a BString.
      case bufId:
      {
        if (facets != null && facets.getb("asStr"))
          return BString.DEFAULT;
        else
          return BBlob.DEFAULT;
      }
      default:        throw new IllegalStateException("Unsupported value type " + type);
    }
  }

  public static BSimple toNiagaraFacet(String key, Value val)
  {
    // A range facet such as "low, mid, high" is split at commas and trimmed into a three-tag enum
    // range.
    if (key.equals("range") && val instanceof Str)
    {
      String str = val.toString();
      return BEnumRange.make(TextUtil.splitAndTrim(str, ','));
    }

    if (key.equals("unit") && val instanceof Str)
    {
      try
      {
        String str = val.toString();
        // Underscores become spaces before the lookup, so "a_b" is looked up as "a b"; if the
        // lookup throws, the facet falls through to the type switch below.
        return BUnit.getUnit(str.replace('_', ' '));
      }
      catch (Exception e) {}
    }

    // Other facets convert by the value's own type id; byte, short and int values are all read as
    // Int.
    switch(val.typeId())
    {
      case boolId:    return BBoolean.make(((Bool)val).val);
      case byteId:    return BInteger.make(((Int)val).val);
      case shortId:   return BInteger.make(((Int)val).val);
      case intId:     return BInteger.make(((Int)val).val);
      case longId:    return BLong.make(((sedona.Long)val).val);
      case floatId:   return BFloat.make(((sedona.Float)val).val);
      case doubleId:  return BDouble.make(((sedona.Double)val).val);
      case strId:     return BString.make(((Str)val).val);
      default:        throw new IllegalStateException("Unsupported value type " + val.typeId());
    }
  }

  public static Value toSedona(sedona.Type type, BSimple val)
  {
    if (type.kit.id != 0) throw new IllegalStateException("Not sys kit " + type);
    switch(type.id)
    {
      case voidId:    return null;
      // Each cast assumes val is the Niagara type toNiagara gives for the same Sedona type; a
      // mismatched value throws ClassCastException.
      case boolId:    return ((BSedonaBoolean)val).toBool();
      // Byte, short and int go through toInt, so an enum chosen for a range facet converts back by
      // its ordinal.
      case byteId:    return sedona.Byte.make(toInt(val));
      case shortId:   return sedona.Short.make(toInt(val));
      case intId:     return Int.make(toInt(val));
      case longId:    return sedona.Long.make(((BLong)val).getLong());
      case floatId:   return sedona.Float.make(((BFloat)val).getFloat());
      case doubleId:  return sedona.Double.make(((BDouble)val).getDouble());
      case bufId:
      {
        if (val instanceof BString)
          return Str.make(((BString)val).getString());
        else
          return new Buf(((BBlob)val).copyBytes());
      }
      default:        throw new IllegalStateException("Unsupported value type " + type);
    }
  }

  private static final int toInt(BSimple val)
  {
    // A BInteger gives its int; any other value must be a BEnum and gives its ordinal.
    if (val instanceof BInteger) return ((BInteger)val).getInt();
    return ((BEnum)val).getOrdinal();
  }

  ////////////////////////////////////////
  // Sedona Type Codes
  ////////////////////////////////////////

  public static final byte voidId   = 0;
  public static final byte boolId   = 1;
  public static final byte byteId   = 2;
  public static final byte shortId  = 3;
  public static final byte intId    = 4;
  public static final byte longId   = 5;
  public static final byte floatId  = 6;
  public static final byte doubleId = 7;
  public static final byte bufId    = 8;
  public static final byte strId    = 101;
  public static final byte errorId  = 1;
}
