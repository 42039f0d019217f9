package javax.baja.sedona.sys;

/**
 * Holds the cached class used to load the BISedonaComponent type.
 */
final
class BISedonaComponentClasses
{

  static Class sedonaComponentClass;
  static Class classForName(String cls, boolean wantArray)
  {
    try
    {
      Class c = Class.forName(cls);
      // The callers pass an array class name, "[L...;", with wantArray false, so the component
      // class is returned.
      if (!wantArray) c = c.getComponentType();
      return c;
    }
    catch(ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
