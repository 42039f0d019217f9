// Stand-in for the host's registry: reads every module-include.xml on the class path (types, the types an agent is on, and defs) and names the host's own types by package.
package javax.baja.registry;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import javax.baja.agent.AgentList;
import javax.baja.sys.BModule;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.sys.TypeNotFoundException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.tridium.sys.registry.NAgentInfo;
import com.tridium.sys.registry.NTypeInfo;

public final class Registry
{
  private Registry()
  {
    for (int i=0; i<HOST_TYPES.length; i+=2) register(HOST_TYPES[i], HOST_TYPES[i+1]);
    try
    {
      Enumeration e = Registry.class.getClassLoader().getResources("module-include.xml");
      while (e.hasMoreElements()) load((URL)e.nextElement());
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot read module-include.xml", e);
    }
    for (int i=0; i<HOST_AGENTS.length; i+=2) agentOn.add(new String[] { HOST_AGENTS[i], HOST_AGENTS[i+1] });
  }

  private void load(URL url)
    throws Exception
  {
    InputStream in = url.openStream();
    Element root;
    try { root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement(); }
    finally { in.close(); }
    String module = root.getAttribute("name");
    modules.add(module);
    NodeList types = root.getElementsByTagName("type");
    for (int i=0; i<types.getLength(); ++i)
    {
      Element t = (Element)types.item(i);
      String spec = module + ":" + t.getAttribute("name");
      register(spec, t.getAttribute("class"));
      NodeList agents = t.getElementsByTagName("agent");
      for (int j=0; j<agents.getLength(); ++j)
        agentOn.add(new String[] { spec, ((Element)agents.item(j)).getAttribute("on") });
    }
    NodeList defs = root.getElementsByTagName("def");
    for (int i=0; i<defs.getLength(); ++i)
    {
      Element d = (Element)defs.item(i);
      ArrayList list = (ArrayList)this.defs.get(d.getAttribute("name"));
      if (list == null) this.defs.put(d.getAttribute("name"), list = new ArrayList());
      list.add(d.getAttribute("value"));
    }
  }

  private void register(String spec, String className)
  {
    specToClass.put(spec, className);
    classToSpec.put(className, spec);
  }

  /** The values defined under that name, in registration order; empty if none. */
  public String[] getDefs(String name)
  {
    ArrayList list = (ArrayList)defs.get(name);
    return list == null ? new String[0] : (String[])list.toArray(new String[list.size()]);
  }

  public TypeInfo getType(String spec) { return new NTypeInfo(Sys.getType(spec)); }

  public BModule getModule(String name)
  {
    if (!modules.contains(name) && !hostModules.contains(name)) throw new IllegalArgumentException("Module not found: " + name);
    return new BModule(name);
  }

  /** The agents registered on the type of that object or on a type it is, in registration order. */
  public AgentList getAgents(BObject obj)
  {
    AgentList list = new AgentList();
    Type t = obj.getType();
    for (int i=0; i<agentOn.size(); ++i)
    {
      String[] a = (String[])agentOn.get(i);
      Class on;
      try { on = classOf(a[1]); } catch (TypeNotFoundException e) { continue; }
      if (on.isAssignableFrom(t.getTypeClass()) && list.indexOf(a[0]) < 0)
        list.add(new NAgentInfo(new NTypeInfo(a[0])));
    }
    return list;
  }

  /** The "module:Name" of a class: as registered, else the host module of its package and its name less the leading B. */
  public String specOf(Class cls)
  {
    String spec = (String)classToSpec.get(cls.getName());
    if (spec != null) return spec;
    String pkg = cls.getPackage() == null ? "" : cls.getPackage().getName();
    String module = pkg.substring(pkg.lastIndexOf('.')+1);
    for (int i=0; i<HOST_MODULES.length; i+=2)
      if (pkg.startsWith(HOST_MODULES[i])) { module = HOST_MODULES[i+1]; break; }
    String name = cls.getName().substring(cls.getName().lastIndexOf('.')+1);
    if (name.length() > 1 && name.charAt(0) == 'B' && Character.isUpperCase(name.charAt(1))) name = name.substring(1);
    spec = module + ":" + name;
    classToSpec.put(cls.getName(), spec);
    if (specToClass.get(spec) == null) specToClass.put(spec, cls.getName());
    return spec;
  }

  public Class classOf(String spec)
  {
    String className = (String)specToClass.get(spec);
    if (className == null) throw new TypeNotFoundException(spec);
    try { return Class.forName(className); }
    catch (ClassNotFoundException e) { throw new TypeNotFoundException(spec); }
  }

  /** Host packages and their module names, most specific first. */
  private static final String[] HOST_MODULES =
  {
    "javax.baja.ui", "bajaui",
    "javax.baja.gx", "gx",
    "javax.baja.workbench", "workbench",
    "com.tridium.workbench", "workbench",
    "javax.baja.wiresheet", "wiresheet",
    "javax.baja.chart", "chart",
    "javax.baja.test", "test",
    "javax.baja.serial", "serial",
    "com.tridium.platform", "platform",
    "javax.baja.sedona", "nsedona",
    "com.tridium.nsedona", "nsedona",
    "javax.baja", "baja",
    "com.tridium.sys", "baja",
  };

  /** Host types named by spec in the module's code, and their stand-in classes. */
  private static final String[] HOST_TYPES =
  {
    "baja:Component", "javax.baja.sys.BComponent",
    "baja:AbsTime", "javax.baja.sys.BAbsTime",
    "baja:RelTime", "javax.baja.sys.BRelTime",
    "baja:Time", "javax.baja.sys.BTime",
    "workbench:AbsTimeFE", "com.tridium.workbench.fieldeditors.BAbsTimeFE",
    "workbench:RelTimeFE", "com.tridium.workbench.fieldeditors.BRelTimeFE",
    "workbench:TimeFE", "com.tridium.workbench.fieldeditors.BTimeFE",
    "baja:UserService", "javax.baja.user.BUserService",
    "platSerialWin32:SerialPortPlatformServiceWin32", "com.tridium.platSerialWin32.BSerialPortPlatformServiceWin32",
    "wbSerialJennic:WbJenserTool", "com.tridium.wbSerialJennic.BWbJenserTool",
  };

  /** The host's own agents on its own types (agent spec, on type spec), after the modules' ones. */
  private static final String[] HOST_AGENTS =
  {
    "workbench:AbsTimeFE", "baja:AbsTime",
    "workbench:RelTimeFE", "baja:RelTime",
    "workbench:TimeFE", "baja:Time",
  };

  private static final ArrayList hostModules = new ArrayList(java.util.Arrays.asList(new String[] { "baja", "bajaui", "workbench", "gx", "wiresheet", "chart" }));

  private final HashMap specToClass = new HashMap();
  private final HashMap classToSpec = new HashMap();
  private final HashMap defs = new HashMap();
  private final ArrayList agentOn = new ArrayList();
  private final ArrayList modules = new ArrayList();

  public static final Registry INSTANCE = new Registry();
}
