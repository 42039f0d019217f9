// Stand-in for the host's javax.baja.workbench.BWbEditor: the common part of views and field editors: the value loaded, the modified state, and load/save around doLoadValue/doSaveValue.
package javax.baja.workbench;

import javax.baja.sys.Action;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Topic;
import javax.baja.ui.BWidget;

public abstract class BWbEditor
  extends BWidget
{
  public static final Action setModified = newAction(0);
  public static final Topic pluginModified = newTopic(0);

  public void doSetModified() { setModified(); }

  public void setModified() { if (loading) return; modified = true; fire(pluginModified, null, null); }
  public boolean isModified() { return modified; }

  public final void loadValue(BObject value) { loadValue(value, null); }

  /** Loads a value; a failure is reported (BDialog.error) and leaves the editor empty. */
  public void loadValue(BObject value, Context cx)
  {
    currentValue = value;
    loading = true;
    try { doLoadValue(value, cx); }
    catch (Exception e) { loadError = e; javax.baja.ui.BDialog.error(this, "Cannot load " + getType(), String.valueOf(e), e); }
    finally { loading = false; modified = false; }
  }

  public final BObject saveValue() throws Exception { return saveValue(null); }

  /** Saves through the editor's doSaveValue (its result, if any, becomes the current value); the modified state is cleared. */
  public BObject saveValue(Context cx) throws Exception
  {
    BObject v = doSaveValue(currentValue, cx);
    if (v != null) currentValue = v;
    modified = false;
    return v;
  }

  protected BObject doSaveValue(BObject value, Context cx) throws Exception { return value; }

  protected void doLoadValue(BObject value, Context cx) throws Exception {}

  public BObject getCurrentValue() { return currentValue; }

  public void setReadonly(boolean r) { readonly = r; doSetReadonly(r); }
  public boolean isReadonly() { return readonly; }
  protected void doSetReadonly(boolean r) {}

  public BWbShell getWbShell()
  {
    for (BWidget w = this; w != null; w = w.getParentWidget()) if (w instanceof BWbShell) return (BWbShell)w;
    return null;
  }

  public String describe() { return (modified ? "modified" : "") + (readonly ? " readonly" : ""); }

  /** Stand-in helper: the failure of the last load, if any. */
  public Exception loadError;
  private BObject currentValue;
  private boolean modified, readonly, loading;
}
