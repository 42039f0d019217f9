// Stand-in for the host's javax.baja.sys.BFrozenEnum: an enum whose values are the class's own public static final instances, tagged by field name.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public abstract class BFrozenEnum
  extends BEnum
{
  protected BFrozenEnum(int ordinal) { this.ordinal = ordinal; }

  public int getOrdinal() { return ordinal; }

  public BEnumRange getRange()
  {
    synchronized (BFrozenEnum.class)
    {
      BEnumRange r = (BEnumRange)ranges.get(getClass());
      if (r == null)
      {
        ArrayList values = new ArrayList();
        ArrayList tags = new ArrayList();
        Field[] fields = getClass().getDeclaredFields();
        for (int i=0; i<fields.length; ++i)
        {
          Field f = fields[i];
          if (!Modifier.isStatic(f.getModifiers()) || f.getType() != getClass()) continue;
          try
          {
            f.setAccessible(true);
            Object v = f.get(null);
            if (v == null || values.contains(v)) continue;
            values.add(v);
            tags.add(f.getName());
          }
          catch (Exception e) { throw new BajaRuntimeException(e); }
        }
        r = BEnumRange.makeFrozen((BFrozenEnum[])values.toArray(new BFrozenEnum[0]), (String[])tags.toArray(new String[0]));
        ranges.put(getClass(), r);
      }
      return r;
    }
  }

  public int hashCode() { return ordinal; }

  public boolean equals(Object o) { return this == o; }

  private final int ordinal;
  private static final java.util.HashMap ranges = new java.util.HashMap();
}
