/*
 * Shows one kit set as a one-column grid: a header row with the kit name, a version dropdown and a
 * checksum label, then bordered panes for verifier errors and for dependencies. The dropdown's
 * list action is linked to the hidden versionChanged action, so each selection runs
 * doVersionChanged, which finds the KitRec for the chosen Version and rebuilds the checksum text,
 * error pane and dependency pane. load runs once from the constructor and ends by firing the
 * dropdown action itself, so the panes are filled for index 0 before any user selection.
 */
package com.tridium.nsedona.ui.kitmgr;

import com.tridium.nsedona.kitmgr.KitManagerModel;
import com.tridium.ui.theme.Theme;

import javax.baja.gx.BImage;
import javax.baja.sys.Action;
import javax.baja.sys.BIcon;
import javax.baja.sys.Flags;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.list.BList;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;

import sedona.util.Version;

/**
 * BKitDetailsPane shows the versions, checksum, errors and
 * dependencies of a kit.
 */
public class BKitDetailsPane extends BGridPane
{
  /**
   * Hidden action that is the link target for the dropdown's listActionPerformed topic; invoking
   * it dispatches to doVersionChanged.
   */
  public static final Action versionChanged = newAction(Flags.HIDDEN, null);

////////////////////////////////////////////////////////////////
// BKitDetailsPane
////////////////////////////////////////////////////////////////

  public BKitDetailsPane()
  {
    // Builds no widgets; only the KitSet constructor calls load.
    this.set = null;
  }

  public BKitDetailsPane(KitManagerModel.KitSet set)
  {
    super(1);

    setStretchColumn(0);
    setValign(BValign.top);
    setColumnAlign(BHalign.fill);
    setRowGap(5);

    this.set = set;

    // load reads set.kits and set.kitName, so set must be assigned first.
    load();
  }

  public void versionChanged()
  {
    invoke(versionChanged, null, null);
  }

  private void load()
  {
    verDrop = new BListDropDown();
    BList list = verDrop.getList();
    // One dropdown item per kit in the set, in array order, so selected index 0 is the first entry
    // of set.kits.
    for(int i = 0; i<set.kits.length; ++i)
      list.addItem(set.kits[i].kitSummary.version());

    // The link must exist before load fires listActionPerformed at its end, or the first fill
    // would never reach doVersionChanged.
    linkTo(verDrop,  BListDropDown.listActionPerformed, versionChanged);

    verDrop.setSelectedIndex(0);

    BGridPane top = new BGridPane(3);
    top.setHalign(BHalign.left);
    top.setValign(BValign.top);
    top.setColumnGap(10);
    BLabel nameLbl   = new BLabel(kitIcon, set.kitName, Theme.widget().getBoldText());

    top.add(null, nameLbl);
    top.add(null, verDrop);
    top.add(null, cksumLabel);
    add(null, top);

    // Empty placeholders; doVersionChanged replaces the content on every version change.
    errorPane = new BBorderPane(new BNullWidget(), lex.getText("kitDetails.errLbl"));
    add(null, errorPane);
    dependPane = new BBorderPane(new BNullWidget(), lex.getText("kitDetails.dependLbl"));
    add(null, dependPane);

    // Load the UI.
    verDrop.listActionPerformed();
  }



  public void doVersionChanged()
  {
    // The cast holds because every dropdown item is a kitSummary.version() value, which getRec
    // maps back to its record.
    Version v = (Version)verDrop.getSelectedItem();

    KitManagerModel.KitRec kitRec = set.getRec(v);
    // Unpadded lowercase hex, e.g. a checksum of 255 shows as "0xff".
    cksumLabel.setText("0x" + Integer.toHexString(kitRec.kitSummary.checksum()));

    // A supported kit only hides the error pane; its previous error content is left in place but
    // not shown.
    errorPane.setVisible(!kitRec.isSupported());

    if (!kitRec.isSupported())
    {
      BGridPane grid = new BGridPane(1);
      String[] errMsgs = kitRec.errors();

      grid.setHalign(BHalign.left);

      for(int i = 0; i<errMsgs.length; ++i)
        grid.add(null, new BLabel(BKitManager.verifierErr, errMsgs[i], Theme.widget().getTextFont()));

      errorPane.setContent(new BBorderPane(grid, 5, 5, 5, 5));
    }

    // Rebuilt from scratch each time, one label per depends() entry.
    BGridPane depends = new BGridPane(1);
    depends.setHalign(BHalign.left);
    for(int i = 0; i<kitRec.depends().length; ++i)
      depends.add(null, new BLabel(kitIcon, kitRec.depends()[i].toString(), Theme.label().getTextFont()));

    dependPane.setContent(new BBorderPane(depends, 5, 5, 5, 5));
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BKitDetailsPane.class);
  public Type getType() { return TYPE; }


  static final Lexicon lex = Lexicon.make(BKitDetailsPane.class);
  static final BImage kitIcon = BImage.make(BIcon.std("module.png"));

  final KitManagerModel.KitSet set;
  BLabel cksumLabel = new BLabel();
  BListDropDown verDrop;
  BBorderPane errorPane;
  BBorderPane dependPane;
}
