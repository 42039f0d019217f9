// Stand-in for the host's javax.baja.sys.Type: a class known to the host as "module:Name", with its frozen slots read from the class's public static final Property, Action and Topic fields.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import javax.baja.registry.TypeInfo;
import javax.baja.util.BTypeSpec;

import com.tridium.sys.registry.NTypeInfo;

public final class Type
{
  Type(Class cls, String module, String name)
  {
    this.cls = cls;
    this.module = module;
    this.name = name;
  }

  public String getTypeName() { return name; }

  public BModule getModule() { return new BModule(module); }

  public Class getTypeClass() { return cls; }

  public BTypeSpec getTypeSpec() { return BTypeSpec.make(module, name); }

  public TypeInfo getTypeInfo() { return new NTypeInfo(this); }

  /**
   * The context is ignored and no lexicon is read in this stub; the host looks the display name up
   * in the module's lexicon first.
   */
  public String getDisplayName(Context cx) { return javax.baja.util.TextUtil.toFriendly(name); }

  public boolean is(Type t) { return t != null && t.cls.isAssignableFrom(cls); }

  public boolean isAbstract() { return Modifier.isAbstract(cls.getModifiers()); }

  public boolean isInterface() { return cls.isInterface(); }

  public boolean isComponent() { return BComponent.class.isAssignableFrom(cls); }

  public boolean isSimple() { return BSimple.class.isAssignableFrom(cls); }

  /** A simple's DEFAULT, else a new instance. */
  public BObject getInstance()
  {
    try
    {
      if (isSimple()) return (BObject)cls.getField("DEFAULT").get(null);
      return (BObject)cls.newInstance();
    }
    catch (Exception e)
    {
      throw new BajaRuntimeException("Cannot make an instance of " + this, e);
    }
  }

  public String toString() { return module + ":" + name; }

  synchronized SlotImpl[] frozenSlots()
  {
    if (frozen != null) return frozen;
    ArrayList chain = new ArrayList();
    for (Class c = cls; c != null && c != Object.class; c = c.getSuperclass()) chain.add(0, c);
    ArrayList acc = new ArrayList();
    for (int i=0; i<chain.size(); ++i)
    {
      SlotImpl[] declared = declaredSlots((Class)chain.get(i));
      for (int j=0; j<declared.length; ++j) if (!acc.contains(declared[j])) acc.add(declared[j]);
    }
    frozen = (SlotImpl[])acc.toArray(new SlotImpl[acc.size()]);
    return frozen;
  }

  /** The slots held by the class's own static fields (those already set), each named after its field. */
  static SlotImpl[] declaredSlots(Class c)
  {
    ArrayList acc = new ArrayList();
    Field[] fields = c.getDeclaredFields();
    for (int j=0; j<fields.length; ++j)
    {
      Field f = fields[j];
      if (!Modifier.isStatic(f.getModifiers()) || !Slot.class.isAssignableFrom(f.getType())) continue;
      try
      {
        f.setAccessible(true);
        Object v = f.get(null);
        if (!(v instanceof SlotImpl) || acc.contains(v)) continue;
        SlotImpl s = (SlotImpl)v;
        if (s.name == null) s.name = f.getName();
        acc.add(s);
      }
      catch (Exception e)
      {
        throw new BajaRuntimeException("Cannot read slot " + f, e);
      }
    }
    return (SlotImpl[])acc.toArray(new SlotImpl[acc.size()]);
  }

  final Class cls;
  final String module;
  final String name;
  private SlotImpl[] frozen;
}
