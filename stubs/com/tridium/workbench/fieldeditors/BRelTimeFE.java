// Stand-in for the host's com.tridium.workbench.fieldeditors.BRelTimeFE: hours, minutes and seconds fields of a BRelTime; facets showSeconds, min and max (BRelTime) apply.
package com.tridium.workbench.fieldeditors;

import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.ui.BLabel;
import javax.baja.ui.BTextField;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BRelTimeFE
  extends BWbFieldEditor
{
  public BRelTimeFE()
  {
    BGridPane p = new BGridPane(6);
    p.add(null, hours); p.add(null, new BLabel("h")); p.add(null, minutes); p.add(null, new BLabel("m")); p.add(null, seconds); p.add(null, new BLabel("s"));
    setContent(p);
    linkTo(hours, BTextField.textModified, setModified);
    linkTo(minutes, BTextField.textModified, setModified);
    linkTo(seconds, BTextField.textModified, setModified);
  }

  protected void doSetReadonly(boolean r) { hours.setEditable(!r); minutes.setEditable(!r); seconds.setEditable(!r); }

  protected void doLoadValue(BObject v, Context cx)
  {
    facets = cx == null || cx.getFacets() == null ? BFacets.DEFAULT : cx.getFacets();
    long ms = ((BRelTime)v).getMillis();
    hours.setText(String.valueOf(ms / 3600000L));
    minutes.setText(String.valueOf(ms / 60000L % 60));
    seconds.setText(String.valueOf(ms / 1000L % 60));
    seconds.setVisible(facets.getb("showSeconds", true));
  }

  protected BObject doSaveValue(BObject v, Context cx) throws Exception
  {
    long ms;
    try { ms = Long.parseLong(hours.getText().trim()) * 3600000L + Long.parseLong(minutes.getText().trim()) * 60000L + (seconds.isVisible() ? Long.parseLong(seconds.getText().trim()) * 1000L : 0); }
    catch (NumberFormatException e) { throw new CannotSaveException("Not a duration: " + e.getMessage()); }
    Object min = facets.get("min"), max = facets.get("max");
    if (min instanceof BRelTime && ms < ((BRelTime)min).getMillis()) throw new CannotSaveException("Less than " + min);
    if (max instanceof BRelTime && ms > ((BRelTime)max).getMillis()) throw new CannotSaveException("More than " + max);
    return BRelTime.make(ms);
  }

  public String describe() { return hours.getText() + "h " + minutes.getText() + "m" + (seconds.isVisible() ? " " + seconds.getText() + "s" : ""); }

  private BFacets facets = BFacets.DEFAULT;
  private final BTextField hours = new BTextField("0", 3), minutes = new BTextField("0", 2), seconds = new BTextField("0", 2);
}
