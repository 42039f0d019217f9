// Stand-in for the host's com.tridium.sys.registry.NTypeInfo: a TypeInfo by spec, resolved on demand.
package com.tridium.sys.registry;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

public class NTypeInfo
  extends TypeInfo
{
  public NTypeInfo(Type type) { this.type = type; this.spec = type.toString(); }

  public NTypeInfo(String spec) { this.spec = spec; }

  public Type getType()
  {
    if (type == null) type = Sys.getType(spec);
    return type;
  }

  public BTypeSpec getTypeSpec() { return BTypeSpec.make(spec); }

  private Type type;
  private final String spec;
}
