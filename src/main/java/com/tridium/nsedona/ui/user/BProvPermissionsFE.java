package com.tridium.nsedona.ui.user;

import com.tridium.nsedona.ui.SedonaConst;
import com.tridium.workbench.fieldeditors.BDialogFE;

import javax.baja.gx.BInsets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.CannotSaveException;

/**
 * ProvPermissionsFE
 *
 *
 */
public class BProvPermissionsFE
  extends BDialogFE
  implements SedonaConst
{
  ///////////////////////////////////////////////////////////////
// Instance Fields
  ///////////////////////////////////////////////////////////////

  BLabel label;
  int perm;

  ////////////////////////////////////////////////////////////////
// BDialogFE
  ////////////////////////////////////////////////////////////////

  protected void doSetReadonly(boolean ro) { getEditButton().setVisible(!ro); }

  protected void doLoadValue(BObject obj, Context cx)
  {
    // The loaded value must be a BInteger; any other type fails the cast.
    perm = ((BInteger)obj).getInt();
    updateText();
  }

  protected BObject doSaveValue(BObject value, Context cx)
  throws CannotSaveException
  {
    return BInteger.make(perm);
  }

  public void doEditPressed()
  {
    BCheckBox app = new BCheckBox(lexCanProvApp);
    BCheckBox kits = new BCheckBox(lexCanProvKits);
    BCheckBox svm = new BCheckBox(lexCanProvSvm);
    // Only bits 1, 2 and 4 are read; any other bits in perm are not shown in the dialog.
    app.setSelected((perm & 1) > 0);
    kits.setSelected((perm & 2) > 0);
    svm.setSelected((perm & 4) > 0);

    BGridPane content = new BGridPane(1);
    content.setHalign(BHalign.left);
    content.add(null, new BLabel(lexProvPermissions, boldFont));
    content.add(null, app);
    content.add(null, kits);
    content.add(null, svm);
    BBorderPane panel = new BBorderPane(content, BInsets.make(10,20,10,20));

    if (BDialog.OK == BDialog.open(this, lexPermissions, panel, BDialog.OK_CANCEL))
    {
      // The value is rebuilt from the three boxes alone, so any bits other than 1, 2 and 4 are
      // dropped on OK.
      perm = 0;
      if (app.isSelected())  perm |= 1;
      if (kits.isSelected()) perm |= 2;
      if (svm.isSelected())  perm |= 4;
      updateText();
      // Marks the editor dirty so doSaveValue writes the new value back.
      setModified();
    }
  }

  void updateText()
  {
    label.setText(toDisplay(perm));
  }

  ////////////////////////////////////////////////////////////////
// Display
  ////////////////////////////////////////////////////////////////

  public static String toDisplay(int perm)
  {
    // Names are comma separated in bit order, e.g. 5 gives "app,svm"; zero gives an empty string.
    StringBuffer s = new StringBuffer();
    if ((perm & 0x01) > 0) s.append("app");
    if ((perm & 0x02) > 0)
    {
      if (s.length() > 0) s.append(",");
      s.append("kits");
    }
    if ((perm & 0x04) > 0)
    {
      if (s.length() > 0) s.append(",");
      s.append("svm");
    }
    return s.toString();
  }

  ///////////////////////////////////////////////////////////////
// Type
  ///////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BProvPermissionsFE.class);

  public BProvPermissionsFE()
  {
    BFlowPane p = new BFlowPane();
    p.add(null, label = new BLabel());
    p.add(null, getEditButton());
    setContent(p);
  }
}
