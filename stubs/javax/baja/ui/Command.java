// Stand-in for the host's javax.baja.ui.Command: a labelled user action owned by a widget; invoke() runs doInvoke() and reports a failure through BDialog.error.
package javax.baja.ui;

import javax.baja.gx.BImage;
import javax.baja.sys.BModule;
import javax.baja.sys.Context;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.Lexicon;

public class Command
{
  public Command(BWidget owner, BModule module, String key) { this(owner, module.getLexicon(), key); }
  public Command(BWidget owner, UiLexicon lex, String key) { this(owner, lex.getLexicon(), key); }
  public Command(BWidget owner, Lexicon lex, String key)
  {
    this(owner, lex.get(key + ".label", lex.getText(key)));
    this.id = key;
    String icon = lex.get(key + ".icon");
    if (icon != null) this.icon = BImage.make(icon);
  }
  public Command(BWidget owner, String label) { this.owner = owner; this.label = label; this.id = label; }
  public Command(BWidget owner, String label, BImage icon, BAccelerator accelerator, String description)
  {
    this(owner, label); this.icon = icon; this.description = description;
  }

  /** Runs the command; a failure is reported to the user (BDialog.error) and null returned. */
  public CommandArtifact invoke()
  {
    try { return doInvoke(); }
    catch (Throwable e) { lastError = e; BDialog.error(owner, getLabel(), String.valueOf(e), e); return null; }
  }

  public CommandArtifact doInvoke() throws Exception { return null; }

  public BWidget getOwner() { return owner; }
  public BWidgetShell getShell() { return owner == null ? null : owner.getShell(); }
  public Context getCurrentContext() { return null; }
  public String getId() { return id; }
  public String getLabel() { return label; }
  public String getText() { return label; }
  public BImage getIcon() { return icon; }
  public void setIcon(BImage i) { icon = i; }
  public String getDescription() { return description; }
  public boolean isEnabled() { return enabled; }
  public void setEnabled(boolean e) { enabled = e; }
  public String toString() { return label + (enabled ? "" : " (disabled)"); }

  /** Stand-in helper: the last failure invoke() reported, for runs and tests. */
  public Throwable lastError;
  private final BWidget owner;
  private String id;
  private String label;
  private BImage icon;
  private String description;
  private boolean enabled = true;
}
