// Stand-in for the host's javax.baja.registry.TypeInfo: what the registry knows of a type.
package javax.baja.registry;

import javax.baja.sys.BObject;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

public abstract class TypeInfo
{
  public abstract Type getType();

  public String getModuleName() { return getTypeSpec().getModuleName(); }

  public String getTypeName() { return getTypeSpec().getTypeName(); }

  public abstract BTypeSpec getTypeSpec();

  public boolean is(Type t) { return getType().is(t); }

  public boolean is(TypeInfo t) { return getType().is(t.getType()); }

  public BObject getInstance() { return getType().getInstance(); }

  public String toString() { return getTypeSpec().toString(); }
}
