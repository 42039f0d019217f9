/*
 * Provides the workbench view for a pstore service component: a table of its file children beside
 * a scaled graph, with commands to lay out, add, clear and delete files. doLoadValue builds one
 * FileItemModel shared by the table and BPstoreGraph, and hands the table's selection object to
 * the model so both widgets read the same selection. Component events from the service reload the
 * model and relayout the graph, which is how additions, deletions and new reservations appear. The
 * layout, add and delete commands first pass confirmEdit, which asks once per view.
 */
package com.tridium.nsedona.ui.pstore;

import com.tridium.nsedona.sys.BISedonaSpace;
import com.tridium.nsedona.sys.BSedonaComponent;
import com.tridium.nsedona.ui.SedonaConst;
import com.tridium.ui.theme.Theme;
import com.tridium.workbench.transfer.TransferUtil;

import java.util.ArrayList;

import javax.baja.gx.BFont;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.space.Mark;
import javax.baja.sys.Action;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BTextField;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.ui.commands.ReflectCommand;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BScrollBarPolicy;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.list.BList;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BConstrainedPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BScrollPane;
import javax.baja.ui.pane.BSplitPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableSelection;
import javax.baja.util.TextUtil;
import javax.baja.workbench.view.BWbComponentView;

import sedona.Component;
import sedona.Schema;
import sedona.Str;

public class BPstoreManager
  extends BWbComponentView
  implements SedonaConst
{

  public Type getType() { return TYPE; }

  /**
   * Builds the whole view on each load. The object is cast to BSedonaComponent and its space to
   * BISedonaSpace, and the schema is kept for cmdAdd's type lookup.
   */
  protected void doLoadValue(BObject obj, Context cx)
    throws Exception
  {
    // cache
    service = (BSedonaComponent)obj;
    space = (BISedonaSpace)service.getSpace();
    schema = service.s().type.schema;

    // model, table, and graph
    model = new FileItemModel().load(service);
    graph = new BPstoreGraph(this, model);
    BScrollPane scroll = new BScrollPane(graph);
    scroll.setHpolicy(BScrollBarPolicy.never);
    table = new BTable(model);
    // The same selection object is stored in the model, so FileItemModel.selected and isSelected
    // read what the table shows, and the updateTable override repaints the graph on every
    // selection change.
    table.setSelection(model.selection = new TableSelection() {
      public final void updateTable() { super.updateTable(); tableSelectionModified(); }
    });
    table.setController(new TableController() {
      protected final void cellDoubleClicked(BMouseEvent event, int row, int col) { tableDoubleClicked(event, row, col); }
    });

    // register for events
    registerForComponentEvents(service, 1);

    // buttons
    BGridPane buttons = new BGridPane();
    buttons.setColumnCount(4);
    buttons.setUniformColumnWidth(true);
    buttons.setColumnAlign(BHalign.fill);
    buttons.add(null, new BButton(layout));
    buttons.add(null, new BButton(add));
    buttons.add(null, new BButton(clear));
    buttons.add(null, new BButton(delete));

    // table/buttons top/bottom
    BEdgePane topBottom = new BEdgePane();
    topBottom.setCenter(table);
    topBottom.setBottom(new BBorderPane(buttons, BInsets.make(5,0,0,0)));

    // top side by side
    BSplitPane sbs = new BSplitPane(topBottom, scroll);
    sbs.setDividerPosition(60);

    setContent(sbs);
    graph.relayout();
    model.updateTable(true);
  }

////////////////////////////////////////////////////////////////
//Table/Graph Widgets
////////////////////////////////////////////////////////////////

  public void handleComponentEvent(BComponentEvent event)
  {
    super.handleComponentEvent(event);

    // re-register for component events
    if (event.getId() == BComponentEvent.PROPERTY_ADDED)
      registerForComponentEvents(service, 1);

    // Each event rebuilds the items from scratch, so earlier FileItem objects leave the model, and
    // relayout then positions the new ones.
    model.reload();
    graph.relayout();
    model.updateTable(false);
    // Rows whose names were created by the last cmdAdd are selected, so each new file becomes
    // selected as its add event arrives. Any failure here is ignored.
    if (event.getId() == BComponentEvent.PROPERTY_ADDED)
      try { for (int i=0; i<model.size(); ++i) if (autoSelect.contains(model.get(i).name)) table.getSelection().select(i); } catch(Exception e) {}
  }

  public void tableDoubleClicked(BMouseEvent event, int row, int col)
  {
    FileItem c = model.get(row);
    if (c != null)
    {
      // Opens the file component itself at its nav ord.
      getWbShell().hyperlink(new HyperlinkInfo(c.c.getNavOrd(), event));
    }
  }

  public void select(FileItem c)
  {
    // Replaces the whole selection. toRow matches by identity, so the item must come from the
    // current model load.
    table.getSelection().deselectAll();
    table.getSelection().select(model.toRow(c));
  }

  public void tableSelectionModified()
  {
    graph.repaint();
  }

////////////////////////////////////////////////////////////////
//Commands
////////////////////////////////////////////////////////////////

  public void cmdLayout()
  {
    if (!confirmEdit()) return;

    FileItem[] selected = model.selected();
    if (selected.length == 0)
    {
      BDialog.message(this, lex.getText("pstore.layoutSelectFirst"));
      return;
    }

    // The proposed offset is the first byte past the highest-ending reservation, e.g. files ending
    // at 1024 and 3072 propose 3072.
    int offset = 0;
    for (int i=0; i<model.size(); ++i)
      offset = Math.max(offset, model.get(i).end());

    BGridPane left = new BGridPane();
    left.setValign(BValign.top);
    left.setColumnCount(2);
    left.add(null, new BLabel(lex.getText("pstore.layoutOffset")));
      BTextField offsetField;
      left.add(null, offsetField = new BTextField(""+offset,        16));
    left.add(null, new BLabel(lex.getText("pstore.layoutSize")));
      BTextField sizeField;
      left.add(null, sizeField   = new BTextField("1KB",            16));

    BList items = new BList();
    for (int i=0; i<selected.length; ++i)
      items.addItem(selected[i].icon, selected[i].name);

    BConstrainedPane right = new BConstrainedPane(items);
    right.setMinWidth(100);
    right.setMaxHeight(400);

    BEdgePane body = new BEdgePane();
    body.setLeft(new BBorderPane(left));
    body.setCenter(right);

    int result = BDialog.open(this, layout.getLabel(), body, BDialog.OK_CANCEL);
    if (result != BDialog.OK) return;

    // Both fields go through parseBytes, which throws on text that is not a number before any
    // component is changed.
    offset = parseBytes(offsetField.getText());
    int size = parseBytes(sizeField.getText());
    // Selected files are placed back to back in selection order. With offset 3072 and size 1KB,
    // three files get 3072, 4096 and 5120, each 1024 bytes long.
    for (int i=0; i<selected.length; ++i)
    {
      BSedonaComponent c = selected[i].c;
      Property offsetProp = c.getProperty("resvOffset");
      Property sizeProp   = c.getProperty("resvSize");
      c.setInt(offsetProp, offset);
      c.setInt(sizeProp,   size);
      offset += size;
    }
    service.invoke(service.getAction("validateAll"), null);
  }

  public void cmdAdd()
    throws Exception
  {
    if (!confirmEdit()) return;

    // Offers every concrete subtype of pstore::PstoreFile in the schema, with an icon from the
    // type's niagaraIcon facet when present.
    sedona.Type pstoreFile = schema.type("pstore::PstoreFile");
    sedona.Type[] types = schema.allConcreteTypes(pstoreFile);
    BListDropDown typeChoice = new BListDropDown();
    for (int i=0; i<types.length; ++i)
    {
      sedona.Type t = types[i];
      Str iconFacet = (Str)t.facet("niagaraIcon", true);
      BImage icon = iconFacet != null ? BImage.make(""+iconFacet) : null;
      typeChoice.getList().addItem(icon, t);
    }
    typeChoice.setSelectedIndex(0);

    BTextField baseName = new BTextField("file", 8);
    BTextField toAdd = new BTextField("1", 4);

    BGridPane body = new BGridPane();
    body.setColumnCount(2);
    body.add(null, new BLabel(lex.getText("pstore.fileType")));
    body.add(null, typeChoice);
    body.add(null, new BLabel(lex.getText("pstore.fileName")));
    body.add(null, baseName);
    body.add(null, new BLabel(lex.getText("pstore.numToAdd")));
    body.add(null, toAdd);

    int result = BDialog.open(this, add.getLabel(), body, BDialog.OK_CANCEL);
    if (result != BDialog.OK) return;

    // autoSelect is reset to just the names added here, so handleComponentEvent selects exactly
    // these new files.
    table.getSelection().deselectAll();
    sedona.Type type = (sedona.Type)typeChoice.getSelectedItem();
    String base = baseName.getText();
    // A non-numeric count throws, and zero or a negative count adds nothing.
    int num = Integer.parseInt(toAdd.getText());
    autoSelect = new ArrayList();
    for (int i=0; i<num; ++i)
    {
      String name = base;
      int n = 1;
      // Names skip any used by an existing child or earlier in this loop. With base "file" and a
      // child named file, adding two gives file1 then file2.
      while (autoSelect.contains(name) || service.get(name) != null)
        name = base+(n++);
      autoSelect.add(name);
      Component c = space.newInstance(type.qname);
      service.add(name, new BSedonaComponent(c));
    }
  }

  public void cmdClear()
  {
    FileItem[] selected = model.selected();
    if (selected.length == 0)
    {
      BDialog.message(this, lex.getText("pstore.clearSelectFirst"));
      return;
    }

    // Clearing asks its own confirmation every time and does not go through confirmEdit.
    int result = BDialog.confirm(this, lex.getText("pstore.clearConfirm"));
    // Clearing is done only when the confirm dialog returns YES.
    if (result != BDialog.YES) return;

    for (int i=0; i<selected.length; ++i)
    {
      BSedonaComponent c = selected[i].c;
      Action a = c.getAction("clear");
      // Selected files whose type has no clear action are skipped.
      if (a != null)
      {
        c.invoke(a, null);
      }
    }
  }

  public CommandArtifact cmdDelete()
    throws Exception
  {
    if (!confirmEdit()) return null;

    BSedonaComponent[] s = model.selectedComponents();
    // Returns null when editing is refused or nothing is selected. Otherwise it returns the
    // artifact from TransferUtil.delete for the selected components.
    return s.length == 0 ? null : TransferUtil.delete(this, new Mark(s));
  }

  boolean confirmEdit()
  {
    // Only an OK answer is remembered. A cancel returns false, and the next edit command asks
    // again.
    if (editConfirmed) return true;
    String msg = lex.getText("pstore.editConfirm");
    return editConfirmed = BDialog.confirm(this, BDialog.TITLE_CONFIRM, msg, BDialog.OK_CANCEL) == BDialog.OK;
  }

////////////////////////////////////////////////////////////////
//Utils
////////////////////////////////////////////////////////////////

  static int parseBytes(String str)
  {
    // Accepts a plain number, or one with a kb, mb or gb suffix in any case and with spaces,
    // scaled by powers of 1024. For example, "1KB" gives 1024 and " 2 mb" gives 2097152.
    str = TextUtil.toLowerCase(str.trim());
    int scale = 1;
    if (str.endsWith("kb"))
    {
      str = str.substring(0, str.length()-2).trim();
      scale = 1024;
    }
    if (str.endsWith("mb"))
    {
      str = str.substring(0, str.length()-2).trim();
      scale = 1024 * 1024;
    }
    if (str.endsWith("gb"))
    {
      str = str.substring(0, str.length()-2).trim();
      scale = 1024 * 1024 * 1024;
    }
    return Integer.parseInt(str) * scale;
  }

////////////////////////////////////////////////////////////////
//Lifecycle
////////////////////////////////////////////////////////////////

  private void init()
  {
    // The last argument names the method each command invokes, so it must match the cmd method
    // names.
    layout = new ReflectCommand(this, lex, "pstore.cmd.layout", "cmdLayout");
    add    = new ReflectCommand(this, lex, "pstore.cmd.add",    "cmdAdd");
    clear  = new ReflectCommand(this, lex, "pstore.cmd.clear",  "cmdClear");
    delete = new ReflectCommand(this, lex, "pstore.cmd.delete", "cmdDelete");

    editConfirmed = false;
    autoSelect = new ArrayList();
  }

  public BPstoreManager()
  {
    init();
    // Turned off so that doLoadValue registers for the service's events itself.
    autoRegisterForComponentEvents = false;
  }

////////////////////////////////////////////////////////////////
//Fields
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BPstoreManager.class);

  BSedonaComponent service;
  BISedonaSpace space;
  Schema schema;
  FileItemModel model;
  BTable table;
  BPstoreGraph graph;

  Command layout;
  Command add;
  Command clear;
  Command delete;

  boolean editConfirmed;
  ArrayList autoSelect;

  static BFont bold = Theme.widget().getBoldText();
}
