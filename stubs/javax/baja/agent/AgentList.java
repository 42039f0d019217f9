// Stand-in for the host's javax.baja.agent.AgentList: an ordered list of agents, the first being the default.
package javax.baja.agent;

import java.util.ArrayList;

/**
 * Holds agents in one ordered list: id lookups scan it in order and take the first match, the
 * default is entry zero, and filter copies the matching agents in order.
 */
public class AgentList
{
  public int size() { return list.size(); }

  public AgentInfo get(int i) { return (AgentInfo)list.get(i); }

  public AgentInfo get(String id) { int i = indexOf(id); return i < 0 ? null : get(i); }

  public AgentInfo getDefault() { return list.isEmpty() ? null : get(0); }

  public AgentInfo[] list() { return (AgentInfo[])list.toArray(new AgentInfo[list.size()]); }

  public int indexOf(String id)
  {
    for (int i=0; i<list.size(); ++i) if (get(i).getAgentId().equals(id)) return i;
    return -1;
  }

  public void add(AgentInfo a) { list.add(a); }

  public void add(int index, AgentInfo a) { list.add(index, a); }

  public void remove(int i) { list.remove(i); }

  public void remove(AgentInfo a) { list.remove(a); }

  public void remove(String id) { int i = indexOf(id); if (i >= 0) list.remove(i); }

  public void swap(int a, int b)
  {
    Object x = list.get(a);
    list.set(a, list.get(b));
    list.set(b, x);
  }

  public void toTop(String id) { int i = indexOf(id); if (i >= 0) list.add(0, list.remove(i)); }

  public void toBottom(String id) { int i = indexOf(id); if (i >= 0) list.add(list.remove(i)); }

  public AgentList filter(AgentFilter f)
  {
    AgentList r = new AgentList();
    for (int i=0; i<list.size(); ++i) if (f.include(get(i))) r.add(get(i));
    return r;
  }

  public String toString() { return list.toString(); }

  private final ArrayList list = new ArrayList();
}
