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
  }

  public String getName() { return name; }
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
  public String getDefaultDisplayName(Context cx) { return javax.baja.util.TextUtil.toFriendly(name); }

  public Type getType() { return def == null ? null : def.getType(); }
  public BValue getDefaultValue() { return def; }

  public Type getParameterType() { return def instanceof BAction ? ((BAction)def).getParameterType() : paramType; }
  public BValue getParameterDefault() { return def instanceof BAction ? ((BAction)def).getParameterDefault() : paramDef; }
  public Type getReturnType() { return def instanceof BAction ? ((BAction)def).getReturnType() : null; }
  public Type getEventType() { return paramType; }

  public String toString() { return name; }

  final int kind;
  String name;
  int flags;
  BValue def;
  BFacets facets;
  final boolean frozen;
  Type paramType;
  BValue paramDef;
}
