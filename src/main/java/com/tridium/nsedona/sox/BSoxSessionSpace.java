/*
 * Exposes the app behind a BSoxSession as the "soxapp" space, rooted at a BSedonaComponent that
 * wraps the app. Action calls go through Trap: for slots that isTerminator flags, the user may
 * first save unsaved changes, then a forced disconnect starts and the session tears itself down.
 * All other actions take the default SoxTrapCallbacks path.
 */
package com.tridium.nsedona.sox;

import com.tridium.nsedona.sys.BSedonaComponent;

import javax.baja.naming.BOrd;
import javax.baja.sys.ActionInvokeException;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.util.Lexicon;
import javax.baja.util.LexiconText;
import javax.baja.workbench.BWbShell;

import sedona.Slot;
import sedona.Value;
import sedona.sox.SoxClient;
import sedona.sox.SoxComponent;

public class BSoxSessionSpace
  extends BSoxSpace
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSoxSessionSpace.class);

  /**
   * Reads the session's current client, so it returns null once the session has dropped it.
   */
  public SoxClient getSoxClient() { return session.client; }
  public String getUniqueId() { return session.toString(); }
  
  public BSoxSessionSpace(BSoxSession s) 
  { 
    super("soxapp", LexiconText.make("nsedona", "nav.soxSpace"), 
         BOrd.make("soxapp:")); 
    session = s;
    // The trap is installed before openSpace, and the root wraps app only after openSpace has run.
    setTrapCallbacks(new Trap(this));
    openSpace();
    setRootComponent(new BSedonaComponent(app));
  }
  
  class Trap
    extends SoxTrapCallbacks
  {
    public Trap(BSoxSessionSpace space) { super(space); }
    
    protected BValue invoke(SoxComponent comp, Slot slot, Value arg, Context cx)
    { 
      boolean isTerm = isTerminator(slot);
      if (isTerm && userCanceledRestart()) return null;
      if (isTerm)
      {
        if (isQuit(slot)) space.setSaveNeeded(false);
        // Started with the current client before soxClientClosed clears it; the following
        // disconnect then finds no client and only clears credentials.
        new ForceDisconnectAction(session.getClient(), comp, slot, arg).start();
        session.soxClientClosed(null);
        session.disconnect();
        return null;
      }
      else
      {
        return super.invoke(comp, slot, arg, cx);
      }
    }
    
    private final boolean userCanceledRestart()
    {
      if (!space.getSaveNeeded()) return false;
      // Asks on the first workbench shell only when a save is pending. Cancel aborts the action,
      // Yes saves through the client's save slot and No continues; in both of the last two cases
      // the flag is cleared.
      int r = BDialog.confirm(BWbShell.getApplication().getShells()[0], "Confirm", lex.getText("soxSpace.promptSave"), BDialog.YES_NO_CANCEL);

      if (r == BDialog.CANCEL) return true;
      
      if (r == BDialog.YES)
        try
        { 
          BSoxSessionSpace.this.getSoxClient().invoke(BSoxSessionSpace.this.app, BSoxSessionSpace.this.app.slot("save"), null); 
        }
        catch(Exception e) { throw new ActionInvokeException(e); }  
        
      space.setSaveNeeded(false);
      return false;
    }    
  }
  
  BSoxSession session;
   
  private static final Lexicon lex = Lexicon.make(BSoxSessionSpace.class);
}
