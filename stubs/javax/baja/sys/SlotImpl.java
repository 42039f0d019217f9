// Stand-in part of the host's slot model: one class for frozen and dynamic properties, actions and topics.
package javax.baja.sys;

final class SlotImpl
  implements Property, Action, Topic
{
  static final int PROPERTY = 0, ACTION = 1, TOPIC = 2;

  SlotImpl(int kind, String name, int flags, BValue def, BFacets facets, boolean frozen)
  {
    this.kind = kind;
    this.name = name;
    this.flags = flags;
    this.def = def;
    this.facets = facets == null ? BFacets.NULL : facets;
    this.frozen = frozen;
    if (frozen && name == null) owner = declaringClass();
  }

  /** The class whose static initializer makes this frozen slot: its field gives the slot's name. */
  private static String declaringClass()
  {
    StackTraceElement[] st = new Throwable().getStackTrace();
    for (int i=0; i<st.length; ++i) if (st[i].getMethodName().equals("<clinit>")) return st[i].getClassName();
    return null;
  }

  public String getName()
  {
    if (name == null && owner != null)
    {
      try { Type.declaredSlots(Class.forName(owner, false, SlotImpl.class.getClassLoader())); }
      catch (ClassNotFoundException e) { throw new BajaRuntimeException(e); }
    }
    return name;
  }
  public int getFlags() { return flags; }
  public BFacets getFacets() { return facets; }
  public boolean isFrozen() { return frozen; }
  public boolean isDynamic() { return !frozen; }
  public boolean isProperty() { return kind == PROPERTY; }
  public boolean isAction() { return kind == ACTION; }
  public boolean isTopic() { return kind == TOPIC; }
  public Property asProperty() { return isProperty() ? this : null; }
  public Action asAction() { return isAction() ? this : null; }
  public Topic asTopic() { return isTopic() ? this : null; }
  public String getDefaultDisplayName(Context cx) { return javax.baja.util.TextUtil.toFriendly(getName()); }

  public Type getType() { return def == null ? null : def.getType(); }
  public BValue getDefaultValue() { return def; }

  public Type getParameterType() { return def instanceof BAction ? ((BAction)def).getParameterType() : paramType; }
  public BValue getParameterDefault() { return def instanceof BAction ? ((BAction)def).getParameterDefault() : paramDef; }
  public Type getReturnType() { return def instanceof BAction ? ((BAction)def).getReturnType() : null; }
  public Type getEventType() { return paramType; }

  public String toString() { return getName(); }

  final int kind;
  String name;
  int flags;
  BValue def;
  BFacets facets;
  final boolean frozen;
  private String owner;
  Type paramType;
  BValue paramDef;
}
