// Stand-in for the host's com.tridium.workbench.ord.BHostOrdFE: edits a host ord as a scheme drop-down (the host schemes) and a body field; its content is built in the constructor by buildContent().
package com.tridium.workbench.ord;

import java.util.ArrayList;

import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.sys.Action;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.ui.BAbstractButton;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BTextField;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BHostOrdFE
  extends BWbFieldEditor
{
  public static final Action dropDownModified = newAction(0);

  /** A host scheme offered in the drop-down. */
  public static class HostScheme
  {
    public String toString() { return displayName; }
    public String scheme;
    public String displayName;
  }

  public static class IpScheme
    extends HostScheme
  {
    public IpScheme() { scheme = "ip"; displayName = "IP"; }
  }

  public BHostOrdFE()
  {
    HostScheme[] s = buildHostSchemes();
    for (int i=0; i<s.length; ++i) dropDown.getList().addItem(s[i]);
    dropDown.setSelectedIndex(0);
    setContent(buildContent());
    linkTo(dropDown, BListDropDown.valueModified, dropDownModified);
    linkTo(bodyField, BTextField.textModified, setModified);
    linkTo(bodyField, BTextField.actionPerformed, actionPerformed);
  }

  protected BWidget buildContent()
  {
    BGridPane p = new BGridPane(2);
    p.add(null, dropDown);
    p.add(null, bodyField);
    return p;
  }

  protected HostScheme[] buildHostSchemes() { return new HostScheme[] { new IpScheme() }; }

  protected BAbstractButton.MenuController getHistoryMenuController() { return new BAbstractButton.MenuController(); }

  public void doDropDownModified() { bodyField.setText(""); setModified(); }

  protected void doSetReadonly(boolean r) { bodyField.setEditable(!r); dropDown.setDropDownEnabled(!r); }

  protected void doLoadValue(BObject value, Context cx)
  {
    BOrd ord = (BOrd)value;
    OrdQuery[] q = ord == null || ord.isNull() ? new OrdQuery[0] : ord.parse();
    bodyField.setText(q.length == 0 ? "" : q[0].getBody());
    for (int i=0; q.length > 0 && i<dropDown.getList().getItemCount(); ++i)
      if (((HostScheme)dropDown.getList().getItem(i)).scheme.equals(q[0].getScheme())) { dropDown.setSelectedIndex(i); break; }
  }

  protected BObject doSaveValue(BObject value, Context cx) throws Exception
  {
    BOrd out = BOrd.make(((HostScheme)dropDown.getSelectedItem()).scheme + ":" + bodyField.getText());
    if (autoSaveHistory) saveHistory(out);
    return out;
  }

  public boolean getAutoSaveHistory() { return autoSaveHistory; }
  public void setAutoSaveHistory(boolean b) { autoSaveHistory = b; }
  public void saveHistory(BOrd ord) { history.remove(ord); history.add(0, ord); }
  /** The ords saved to the history, newest first. */
  public static final ArrayList history = new ArrayList();

  protected BListDropDown dropDown = new BListDropDown();
  protected BTextField bodyField = new BTextField("", 20);
  private boolean autoSaveHistory;
}
