// Stand-in for the host's field editor of a BAbsTime: date and time text (yyyy-MM-dd HH:mm:ss) in the value's time zone, which the saved value keeps.
package com.tridium.workbench.fieldeditors;

import java.text.SimpleDateFormat;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.timezone.BTimeZone;
import javax.baja.ui.BTextField;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BAbsTimeFE
  extends BWbFieldEditor
{
  public BAbsTimeFE() { setContent(field); linkTo(field, BTextField.textModified, setModified); }

  protected void doSetReadonly(boolean r) { field.setEditable(!r); }

  protected void doLoadValue(BObject v, Context cx)
  {
    tz = ((BAbsTime)v).getTimeZone();
    field.setText(format().format(new java.util.Date(((BAbsTime)v).getMillis())));
  }

  protected BObject doSaveValue(BObject v, Context cx) throws Exception
  {
    try { return BAbsTime.make(format().parse(field.getText().trim()).getTime(), tz); }
    catch (java.text.ParseException e) { throw new CannotSaveException("Not a time (yyyy-MM-dd HH:mm:ss): " + field.getText()); }
  }

  private SimpleDateFormat format()
  {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    f.setLenient(false);
    f.setTimeZone(tz.getJavaTimeZone());
    return f;
  }

  public BTextField getField() { return field; }

  public String describe() { return field.getText() + " " + tz.getId(); }

  private BTimeZone tz = BTimeZone.UTC;
  private final BTextField field = new BTextField("", 20);
}
