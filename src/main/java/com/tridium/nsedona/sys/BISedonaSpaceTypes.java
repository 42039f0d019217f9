/*
 * Resolves a class from a type name for BISedonaSpace's TYPE, turning a missing class into
 * NoClassDefFoundError and holding the resolved class in a static cache.
 */
package com.tridium.nsedona.sys;

final class BISedonaSpaceTypes
{
  static Class loadClass(String typeSpec, boolean doArray)
  {
    try
    {
      Class cls = Class.forName(typeSpec);
      return doArray ? cls : cls.getComponentType();
    }
    catch(ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  static Class sedonaSpaceClass;
}
