// Stand-in for the host's javax.baja.ui.commands.ReflectCommand: a command that calls a public no-argument method of its owner by name.
package javax.baja.ui.commands;

import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.util.Lexicon;

public class ReflectCommand
  extends Command
{
  public ReflectCommand(BWidget owner, Lexicon lex, String key, String methodName) { super(owner, lex, key); this.methodName = methodName; }

  public CommandArtifact doInvoke() throws Exception
  {
    try
    {
      Object r = getOwner().getClass().getMethod(methodName, new Class[0]).invoke(getOwner(), new Object[0]);
      return r instanceof CommandArtifact ? (CommandArtifact)r : null;
    }
    catch (java.lang.reflect.InvocationTargetException e)
    {
      Throwable t = e.getTargetException();
      if (t instanceof Exception) throw (Exception)t;
      throw (Error)t;
    }
  }

  private final String methodName;
}
