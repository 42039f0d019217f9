// Stand-in for the host's com.tridium.workbench.fieldeditors.BTimeFE: hour, minute and second fields of a BTime (facet showSeconds).
package com.tridium.workbench.fieldeditors;

import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BTime;
import javax.baja.sys.Context;
import javax.baja.ui.BLabel;
import javax.baja.ui.BTextField;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BTimeFE
  extends BWbFieldEditor
{
  public BTimeFE()
  {
    BGridPane p = new BGridPane(5);
    p.add(null, hour); p.add(null, new BLabel(":")); p.add(null, minute); p.add(null, new BLabel(":")); p.add(null, second);
    setContent(p);
    linkTo(hour, BTextField.textModified, setModified);
    linkTo(minute, BTextField.textModified, setModified);
    linkTo(second, BTextField.textModified, setModified);
  }

  protected void doSetReadonly(boolean r) { hour.setEditable(!r); minute.setEditable(!r); second.setEditable(!r); }

  protected void doLoadValue(BObject v, Context cx)
  {
    BFacets f = cx == null || cx.getFacets() == null ? BFacets.DEFAULT : cx.getFacets();
    BTime t = (BTime)v;
    hour.setText(String.valueOf(t.getHour()));
    minute.setText(String.valueOf(t.getMinute()));
    second.setText(String.valueOf(t.getSecond()));
    second.setVisible(f.getb("showSeconds", true));
  }

  /** The time in the fields; a field that is not a number fails with NumberFormatException. */
  protected BObject doSaveValue(BObject v, Context cx)
  {
    int s = second.isVisible() ? Integer.parseInt(second.getText().trim()) : 0;
    return BTime.make(Integer.parseInt(hour.getText().trim()), Integer.parseInt(minute.getText().trim()), s);
  }

  public String describe() { return hour.getText() + ":" + minute.getText() + (second.isVisible() ? ":" + second.getText() : ""); }

  private final BTextField hour = new BTextField("0", 2), minute = new BTextField("0", 2), second = new BTextField("0", 2);
}
