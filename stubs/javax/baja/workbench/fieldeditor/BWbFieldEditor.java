// Stand-in for the host's javax.baja.workbench.fieldeditor.BWbFieldEditor: an editor of one value; makeFor finds the editor named by the context's fieldEditor facet, else the value's first field-editor agent, else a plain text editor.
package javax.baja.workbench.fieldeditor;

import javax.baja.agent.AgentList;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.workbench.BWbEditor;

public abstract class BWbFieldEditor
  extends BWbEditor
{
  public static final Type TYPE = Sys.loadType(BWbFieldEditor.class);
  public static final Topic actionPerformed = newTopic(0);

  public static BWbFieldEditor makeFor(BValue value) { return makeFor(value, null); }

  public static BWbFieldEditor makeFor(BValue value, Context cx)
  {
    BWbFieldEditor fe = null;
    Object spec = cx == null ? null : cx.getFacet("fieldEditor");
    if (spec != null) fe = (BWbFieldEditor)Sys.getType(spec.toString()).getInstance();
    AgentList agents = value.getAgents(cx);
    for (int i=0; fe == null && i<agents.size(); ++i)
      if (agents.get(i).getAgentType().is(TYPE)) fe = (BWbFieldEditor)agents.get(i).getAgentType().getInstance();
    if (fe == null) fe = new com.tridium.workbench.fieldeditors.BTextFE();
    fe.loadValue(value, cx);
    return fe;
  }
}
