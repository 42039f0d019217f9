package com.tridium.nsedona.ui.user;

import com.tridium.nsedona.ui.SedonaConst;
import com.tridium.ui.theme.Theme;
import com.tridium.workbench.fieldeditors.BDialogFE;

import javax.baja.gx.BColor;
import javax.baja.gx.BFont;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.gx.BSize;
import javax.baja.gx.Graphics;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BButtonStyle;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableHeaderRenderer;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.util.BAuxWidget;
import javax.baja.workbench.CannotSaveException;

/**
 * GroupPermissionsFE
 *
 *
 */
public class BGroupPermissionsFE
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
    // build dialog ui
    PermissionsModel model = new PermissionsModel(perm);
    BTable table = new BTable(model);
    table.setOptionsButtonVisible(false);
    table.setCellRenderer(new PermissionsCellRenderer());
    table.setHeaderRenderer(new PermissionsHeaderRenderer());
    table.setController(new PermissionsController());
    BEdgePane tablePane = new BEdgePane();
    tablePane.setTop(new BAuxWidget(new TableHeader(table)));
    tablePane.setCenter(table);

    BBorderPane tableBorderPane = new BBorderPane(tablePane, BBorder.inset, BInsets.DEFAULT);

    BButton clearAll = new BButton(new ClearAllPerm(this, model));
    BButton setAll   = new BButton(new SetAllPerm(this, model));
    clearAll.setButtonStyle(BButtonStyle.toolBar);
    setAll.setButtonStyle(BButtonStyle.toolBar);

    BGridPane buttonsPane = new BGridPane(2);
    buttonsPane.setHalign(BHalign.right);
    buttonsPane.setColumnGap(5);
    buttonsPane.add(null, clearAll);
    buttonsPane.add(null, setAll);

    BEdgePane content = new BEdgePane();
    content.setCenter(tableBorderPane);
    content.setBottom(new BBorderPane(buttonsPane, BInsets.make(5, 0, 0, 0)));

    BBorderPane dialogPane = new BBorderPane(content);

    // open dialog
    if (BDialog.OK == BDialog.open(this, lexPermissions, dialogPane, BDialog.OK_CANCEL))
    {
      // Edits go to a copy in the model; the field only changes when the dialog returns OK, so
      // cancel discards them.
      perm = model.perm;
      updateText();
      // Marks the editor dirty so doSaveValue is called to write perm back.
      setModified();
    }
  }

  void updateText()
  {
    label.setText(toDisplay(perm));
  }

  ////////////////////////////////////////////////////////////////
// Implied
  ////////////////////////////////////////////////////////////////

  public static boolean isImplied(int perm, int bit)
  {
    if (bit == 0x01)
      return (perm & 0x02) > 0 || (perm & 0x08) > 0 || (perm & 0x10) > 0;
    else if (bit == 0x02)
      return (perm & 0x10) > 0;
    else if (bit == 0x04)
      return (perm & 0x20) > 0;
    else if (bit == 0x08)
      return (perm & 0x10) > 0;
    else
      return false;
  }

  ////////////////////////////////////////////////////////////////
// Display
  ////////////////////////////////////////////////////////////////

  public static String toDisplay(int perm)
  {
    StringBuffer s = new StringBuffer();
    // One entry per group, lowest byte first; the cast to byte keeps only that group's eight bits.
    s.append("1=").append(toDisplay((byte)((perm >> 0) & 0xff))).append(", ");
    s.append("2=").append(toDisplay((byte)((perm >> 8) & 0xff))).append(", ");
    s.append("3=").append(toDisplay((byte)((perm >> 16) & 0xff))).append(", ");
    s.append("4=").append(toDisplay((byte)((perm >> 24) & 0xff)));
    return s.toString();
  }

  /**
   * Bit 0x80 has no letter, so it never shows in the text. An empty byte gives an empty string, as
   * in "1=, 2=r".
   */
  public static String toDisplay(byte perm)
  {
    StringBuffer s = new StringBuffer();
    if ((perm & 0x01) > 0) s.append("r");
    if ((perm & 0x02) > 0) s.append("w");
    if ((perm & 0x04) > 0) s.append("i");
    if ((perm & 0x08) > 0) s.append("R");
    if ((perm & 0x10) > 0) s.append("W");
    if ((perm & 0x20) > 0) s.append("I");
    if ((perm & 0x40) > 0) s.append("u");
    return s.toString();
  }

  ////////////////////////////////////////////////////////////////
// PermissionsModel
  ////////////////////////////////////////////////////////////////

  static class PermissionsModel
    extends TableModel
  {
    /**
     * Column 0 is the group name and columns 1-7 map to bits 0x01 through 0x40.
     */
    public int getColumnCount() { return 8;  }
    public int getRowCount()    { return 4;  }
    public String getColumnName(int col) { return col == 0 ? lexGroups : ""; }
    /**
     * Rows are labelled from 1 while the byte index stays zero-based.
     */
    public Object getValueAt(int row, int col) { return col == 0 ? lexGroup + ' ' + (row+1) : ""; }

    public PermissionsModel(int perm) { this.perm = perm; }

    int perm;
  }

  ////////////////////////////////////////////////////////////////
// PermissionsCellRenderer
  ////////////////////////////////////////////////////////////////

  static class PermissionsCellRenderer
    extends TableCellRenderer
  {
    public double getPreferredCellWidth(Cell c)
    {
      return c.column == 0 ? super.getPreferredCellWidth(c) : prefWidth(c);
    }

    double prefWidth(Cell c)
    {
      // Width is measured once from the widest of the three operation labels plus 15 of padding,
      // then cached; -1 means not measured yet.
      if (prefWidth < 0)
      {
        BFont f = getFont(c);
        prefWidth = f.width(SedonaConst.lexRead);
        prefWidth = Math.max(prefWidth, f.width(SedonaConst.lexWrite));
        prefWidth = Math.max(prefWidth, f.width(SedonaConst.lexInvoke));
        prefWidth += 15;
      }
      return prefWidth;
    }

    public void paintCell(Graphics g, Cell c)
    {
      if (c.column == 0) { super.paintCell(g,c); return; }
      PermissionsModel m = (PermissionsModel)getTable().getModel();
      // Select this row's byte; the implication checks below only look within it.
      int perm = (m.perm >> (c.row*8)) & 0xff;

      // get image based on the cell
      BImage img = null;
      switch (c.column)
      {
        case 1:
          // Grey marks a bit that is set only because a higher bit forces it; green marks a bit
          // the user can clear directly.
          if ((perm & 0x01) > 0)
            img = isImplied(perm, 0x01) ? checkGrey : checkGreen;
          break;
        case 2:
          if ((perm & 0x02) > 0)
            img = isImplied(perm, 0x02) ? checkGrey : checkGreen;
          break;
        case 3:
          if ((perm & 0x04) > 0)
            img = isImplied(perm, 0x04) ? checkGrey : checkGreen;
          break;
        case 4:
          if ((perm & 0x08) > 0)
            img = isImplied(perm, 0x08) ? checkGrey : checkGreen;
          break;
        // Columns 5-7 are never implied by another bit, so they are always drawn green when set.
        case 5:
          if ((perm & 0x10) > 0)
            img = checkGreen;
          break;
        case 6:
          if ((perm & 0x20) > 0)
            img = checkGreen;
          break;
        case 7:
          if ((perm & 0x40) > 0)
            img = checkGreen;
          break;
      }
      if (img != null)
        g.drawImage(img, (c.width-16)/2, (c.height-16)/2);
    }

    protected void paintCellBackground(Graphics g, Cell c)
    {
      // Selection highlighting is suppressed so a pressed row does not look selected over the
      // check icons.
      c.selected = false;
      super.paintCellBackground(g, c);
    }

    double prefWidth = -1;
  }

  ////////////////////////////////////////////////////////////////
// PermissionsHeaderRenderer
  ////////////////////////////////////////////////////////////////

  static class PermissionsHeaderRenderer
    extends TableHeaderRenderer
  {
    public void paintHeader(Graphics g, Header h)
    {
      super.paintHeader(g, h);
      // Columns 1-3 and 4-6 repeat read, write, invoke; the TableHeader band above labels the
      // first set operator and the second admin.
      switch (h.column)
      {
        case 1: text(g, lexRead, h);  break;
        case 2: text(g, lexWrite, h); break;
        case 3: text(g, lexInvoke, h); break;
        case 4: text(g, lexRead, h); break;
        case 5: text(g, lexWrite, h); break;
        case 6: text(g, lexInvoke, h); break;
        case 7: text(g, lexUser, h); break;
      }
    }

    void text(Graphics g, String text, Header h)
    {
      BFont f = g.getFont();
      g.drawString(text, (h.width-f.width(text))/2, (h.height-f.getHeight())/2 + f.getAscent());
    }
  }

  ////////////////////////////////////////////////////////////////
// PermissionsController
  ////////////////////////////////////////////////////////////////


  static class PermissionsController
    extends TableController
  {
    protected void cellPressed(BMouseEvent event, int row, int col)
    {
      // Row -1 is the header and column 0 is the group name; neither maps to a permission bit.
      if (row < 0 || col < 1 || col > 7) return;
      PermissionsModel m = (PermissionsModel)getTable().getModel();

      int perm = m.perm;
      int shift = row * 8;
      // Each group owns one byte of the int: row 0 is bits 0-7, row 3 is bits 24-31.
      int perm8 = (perm >> shift) & 0xff;
      switch (col)
      {
        case 1: perm8 ^= 0x01; break;
        case 2: perm8 ^= 0x02; break;
        case 3: perm8 ^= 0x04; break;
        case 4: perm8 ^= 0x08; break;
        case 5: perm8 ^= 0x10; break;
        case 6: perm8 ^= 0x20; break;
        case 7: perm8 ^= 0x40; break;
      }
      // The old byte for this row is cleared first so the OR below replaces it instead of merging
      // with stale bits.
      switch (row)
      {
        case 0: perm &= 0xffffff00; break;
        case 1: perm &= 0xffff00ff; break;
        case 2: perm &= 0xff00ffff; break;
        case 3: perm &= 0x00ffffff; break;
      }
      // higher permissions imply the lower ones
      if ((perm8 & 0x02) > 0)  perm8 |= 0x01;
      if ((perm8 & 0x08) > 0)  perm8 |= 0x01;
      // W pulls in r, w and R, so toggling any of those off while W is set has no effect: the bit
      // is restored here before the byte is stored.
      if ((perm8 & 0x10) > 0)  perm8 |= 0x01 | 0x02 | 0x08;
      if ((perm8 & 0x20) > 0)  perm8 |= 0x04;
      // Row 3 shifts by 24, so a set 0x40 bit lands at bit 30; the sign bit is never reached by
      // the seven mapped bits.
      perm = perm | (perm8 << shift);

      m.perm = perm;
      m.updateTable();
    }
  }

  ////////////////////////////////////////////////////////////////
// TableHeader
  ////////////////////////////////////////////////////////////////

  static class TableHeader
    extends BAuxWidget.Support
  {
    public BSize getPreferredSize()
    {
      // Width 100 is only a minimum; paint uses the width it is given.
      return BSize.make(100, font.getHeight() + 6);
    }

    public void paint(Graphics g, double w, double h)
    {
      g.setBrush(Theme.widget().getControlShadow());
      g.fillRect(0, 0, w, h);

      // Divider positions are taken from the live cell widths, so the band stays aligned with the
      // columns: mid is the right edge of column 3.
      double groupCol = table.getCellWidth(0);

      double mid = groupCol +
                   table.getCellWidth(1) +
                   table.getCellWidth(2) +
                   table.getCellWidth(3);

      g.setBrush(BColor.black);
      g.strokeLine(0,0, w,0);  // top
      g.strokeLine(0,0, 0,h);  // left
      g.strokeLine(w-1,0, w-1,h); // right
      g.strokeLine(groupCol, 0, groupCol, h);
      g.strokeLine(mid, 0, mid, h);

      g.setBrush(BColor.white);
      g.setFont(font);
      double offset = groupCol + (mid-groupCol-font.width(lexOperator)) / 2;
      double y      = (h-font.getHeight()) / 2 + font.getAscent();
      g.drawString(lexOperator, offset, y);
      offset = mid + (w-mid-font.width(lexAdmin)) / 2;
      g.drawString(lexAdmin, offset, y);
    }

    public TableHeader(BTable table)
    {
      this.table = table;
    }

    private BTable table;
    private BFont font = Theme.widget().getBoldText();
  }

  ////////////////////////////////////////////////////////////////
// Commands
  ////////////////////////////////////////////////////////////////

  static class ClearAllPerm
    extends Command
  {
    ClearAllPerm(BWidget w, PermissionsModel m)
    {
      super(w, "Clear All");
      this.model = m;
    }

    public CommandArtifact doInvoke()
    {
      model.perm = 0;
      model.updateTable();
      return null;
    }

    PermissionsModel model;
  }

  static class SetAllPerm
    extends Command
  {
    SetAllPerm(BWidget w, PermissionsModel m)
    {
      super(w, "Set All");
      this.model = m;
    }

    public CommandArtifact doInvoke()
    {
      // Every bit of all four bytes is set, including the unmapped 0x80 bit of each group.
      model.perm = 0xffffffff;
      model.updateTable();
      return null;
    }

    PermissionsModel model;
  }

  ///////////////////////////////////////////////////////////////
// Type
  ///////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BGroupPermissionsFE.class);

  public BGroupPermissionsFE()
  {
    BFlowPane p = new BFlowPane();
    p.add(null, label = new BLabel());
    p.add(null, getEditButton());
    setContent(p);
  }
}
