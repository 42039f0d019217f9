// Stand-in for the host's com.tridium.platform.ui.util.AsyncCommand: a command whose work (doInvokeAsync) runs away from the UI thread; the stand-in has no UI thread and runs it at once.
package com.tridium.platform.ui.util;

import javax.baja.gx.BImage;
import javax.baja.ui.BAccelerator;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.util.Lexicon;

public abstract class AsyncCommand
  extends Command
{
  public AsyncCommand(BWidget owner, Lexicon lex, String key) { super(owner, lex, key); }

  public AsyncCommand(BWidget owner, String label, BImage icon, BAccelerator accelerator, String help) { super(owner, label, icon, accelerator, help); }

  public CommandArtifact doInvoke() throws Exception
  {
    doInvokeAsync();
    return null;
  }

  public abstract void doInvokeAsync();
}
