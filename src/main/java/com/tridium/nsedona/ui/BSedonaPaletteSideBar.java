/*
 * Workbench side bar that, when the active view's ord resolves to a Sedona space, shows that
 * space's schema as a kit drop-down above a sorted list of the chosen kit's concrete component
 * types; otherwise it shows an "unavailable" label. activeViewChanged picks the content, and
 * makeAvailable builds the palette widgets only when the schema key changes, reusing them
 * otherwise. Choosing a kit fires the updateTypeList action, which refills the list through
 * doUpdateTypeList. The list controller previews a type on double-click and copies or drags types
 * as new components. The schema button edits a sax app's kits and records a kit in defaultKit for
 * the next build to preselect.
 */
package com.tridium.nsedona.ui;

import com.tridium.nsedona.env.LocalSedonaEnv;
import com.tridium.nsedona.kitmgr.KitManagerModel;
import com.tridium.nsedona.sax.BSaxSpace;
import com.tridium.nsedona.sox.BSoxSpace;
import com.tridium.nsedona.sys.BISedonaSpace;
import com.tridium.nsedona.sys.BSedonaComponent;
import com.tridium.nsedona.sys.SedonaSyncBuffer;
import com.tridium.nsedona.ui.kitmgr.BKitManager;
import com.tridium.ui.ShellManager;
import com.tridium.ui.theme.Theme;
import com.tridium.ui.theme.custom.nss.StyleUtils;
import com.tridium.util.ObjectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.baja.file.BFileSystem;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdTarget;
import javax.baja.space.BSpace;
import javax.baja.space.Mark;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BButtonStyle;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.list.BList;
import javax.baja.ui.list.ListController;
import javax.baja.ui.list.ListSubject;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BConstrainedPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.transfer.Clipboard;
import javax.baja.ui.transfer.SimpleDragRenderer;
import javax.baja.ui.transfer.TransferContext;
import javax.baja.ui.transfer.TransferEnvelope;
import javax.baja.util.Lexicon;
import javax.baja.workbench.sidebar.BWbSideBar;
import javax.baja.workbench.view.BWbView;

import sedona.Kit;
import sedona.Schema;
import sedona.Str;
import sedona.manifest.TypeManifest;
import sedona.offline.OfflineApp;
import sedona.offline.OfflineComponent;

/**
 * Shows what is available in a SedonaApp's schema
 */
public class BSedonaPaletteSideBar extends BWbSideBar {
  ///////////////////////////////////////////////////////////////
// Actions
  ///////////////////////////////////////////////////////////////

  /**
   * updateTypeList
   */
  public static final Action updateTypeList = newAction(0, null);

  public static final Type TYPE = Sys.loadType(BSedonaPaletteSideBar.class);

  /**
   * @see com.tridium.nsedona.ui.BSedonaPaletteSideBar#updateTypeList
   */
  public void updateTypeList() { invoke(updateTypeList, null, null); }

  public Type getType() { return TYPE; }

  /**
   * List entry wrapping one Sedona type with its icon; entries sort case-insensitively by type
   * name.
   */
  static class Item implements Comparable
  {
    public Item(sedona.Type type)
    {
      this.type = type;
      // Uses the type's "niagaraIcon" facet when present; without it the icon stays defIcon, which
      // the instance initializer assigned before this constructor body runs.
      Str s = (Str)type.facet("niagaraIcon", true);
      icon = s == null ? defIcon : BImage.make(s.val);
    }

    /**
     * Shows the name and manifest size, e.g. a type "Add2" with sizeof 24 renders "Add2 [24 B]";
     * the same text labels dragged items.
     */
    public String toString() { return type.name + " [" + type.manifest.sizeof + " B" + "]"; }

    public int compareTo(Object o)
    {
      Item oItem = (Item) o;
      // Case-insensitive, so "add" and "Add" compare equal and "abs" sorts before "Add".
      return type.name.compareToIgnoreCase(oItem.type.name);
    }

    public sedona.Type type;
    public BImage icon;

    { icon = defIcon; }
  }

  public void started()
  {
    // Sets the content for whatever view is already active when the side bar starts.
    activeViewChanged();
  }

  public void activeViewChanged()
  {
    OrdTarget active = getWbShell().getActiveOrdTarget();
    // With no active ord target the space is null, the instanceof test fails and the unavailable
    // label is shown.
    BSpace space = active == null ? null : BOrd.toSpace(active.get());

    if (space instanceof BISedonaSpace)
      setContent(makeAvailable((BISedonaSpace) space));
    else
      setContent(unavail);
  }

  boolean isSoxSpace() { return toSpace() instanceof BSoxSpace; }

  boolean isSaxSpace() { return toSpace() instanceof BSaxSpace; }

  /**
   * Resolves the active ord again on every call; showInPalette calls this through isSoxSpace once
   * per type it filters.
   */
  BSpace toSpace()
  {
    OrdTarget active = getWbShell().getActiveOrdTarget();
    return active == null ? null : BOrd.toSpace(active.get());
  }

  BWidget makeAvailable(BISedonaSpace space)
  {
    try
    {
      // Rebuilds only when nothing is cached or the schema key differs; otherwise the cached avail
      // widget, with its current kit selection, is returned.
      if ( (schema == null) || !schema.key.equals( space.getSchema().key) )
      {
        schema = space.getSchema();

        drop = new BListDropDown();
        list = new BList();
        list.setController(new Controller(schema));

        BImage imageKit = BImage.make("module://icons/x16/module.png");
        // Adds a kit only if at least one of its types passes showInPalette, and the break keeps
        // each kit from being added more than once.
        for (int i=0; i<schema.kits.length; ++i)
        {
          for (int j=0; j<schema.kits[i].types.length; ++j)
          {
            if(showInPalette(schema.kits[i].types[j]))
            {
              drop.getList().addItem(imageKit, schema.kits[i]);
              break;
            }
          }
        }

        // Index 0 is the fallback; a kit named by defaultKit overrides it, and defaultKit then
        // returns to "sys", so a kit chosen by EditSchema is preselected only once.
        drop.getList().setSelectedIndex(0);
        for (int i=0; i<drop.getList().getItemCount(); ++i) {
          if (((Kit)drop.getList().getItem(i)).name.equals(defaultKit)) {
            drop.getList().setSelectedIndex(i);
            defaultKit = "sys";
            break;
          }
        }

        // Fills the list directly before linking, so later drop-down selections reach the list
        // only through the updateTypeList action.
        doUpdateTypeList();
        linkTo(drop, BListDropDown.listActionPerformed, updateTypeList);
        schemaButton = new BButton(new EditSchema(this));
        schemaButton.setButtonStyle(BButtonStyle.toolBar);
        schemaButton.setFocusTraversable(false);
        BGridPane buttonGrid = new BGridPane(1);
        buttonGrid.setColumnAlign(BHalign.fill);
        buttonGrid.setRowAlign(BValign.fill);
        buttonGrid.add(null, schemaButton);

        BEdgePane edgePane = new BEdgePane();
        edgePane.setLeft(buttonGrid);
        edgePane.setCenter(new BBorderPane(drop, BInsets.make(5)));

        BBorderPane headerPane = new BBorderPane( edgePane, 5, 5, 5, 5);
        StyleUtils.addStyleClass(headerPane, "sidebar-header");

        BEdgePane tempPane = new BEdgePane();
        tempPane.setTop(headerPane);
        tempPane.setCenter(list);

        avail = new BBorderPane(tempPane, BBorder.make("top(solid)"), BInsets.DEFAULT);
      }

      // Runs even when cached widgets are reused, because the enabled state follows the current
      // space, and editing the schema works only on sax spaces.
      schemaButton.setEnabled( isSaxSpace() );

      return avail;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Any failure while building yields the error label; the stack trace is printed just above.
      return makeError(e);
    }
  }

  BWidget makeError(Exception e)
  {
    // Icon and text both come from the lexicon; the exception itself is not shown in the label.
    BImage icon = BImage.make(lex.getText("palette.makeAvailError.icon"));
    String txt  = lex.getText("palette.makeAvailError.label");
    BLabel b = new BLabel(icon, txt);
    b.setFont(Theme.widget().getBoldText());
    return b;
  }

  /**
   * Needs drop and list from makeAvailable and a selected kit; filters that kit's types, wraps
   * them as Items, sorts by name and replaces the list contents.
   */
  public void doUpdateTypeList()
  {
    sedona.Type[] types = ((Kit)drop.getList().getSelectedItem()).types;
    ArrayList typesSelected = new ArrayList();
    for (int i=0; i<types.length; ++i)   {
      if (showInPalette(types[i])) typesSelected.add(types[i]);
    }

    sedona.Type[] displayTypes = (sedona.Type[]) typesSelected.toArray(new sedona.Type[typesSelected.size()]);

    Item[] items = new Item[displayTypes.length];
    for (int i=0; i<items.length; ++i) items[i] = new Item(displayTypes[i]);
    Arrays.sort(items);

    list.removeAllItems();
    for (int i=0; i<items.length; ++i) list.addItem(items[i].icon, items[i]);
    list.relayout();
  }

  ///////////////////////////////////////////////////////////////
// Filter
  ///////////////////////////////////////////////////////////////

  /**
   * Return if component type should be in palette.  Only concrete
   * component types that are not excluded by their facets are shown.
   */
  private final boolean showInPalette(sedona.Type type)
  {
    // exclude if facet says so
    if (!type.facets.getb("palette", true)) return false;

    // testonly facet means don't show
    if (type.facets.getb("testonly", false)) return false;

    // the app itself is never offered
    if (type.qname.equals("sys::App")) return false;

    // platform services are hidden for sox spaces
    if (isSoxSpace() && isPlatformService(type)) return false;

    // only concrete component types
    boolean isAbstract = (type.manifest.flags & TypeManifest.ABSTRACT) != 0;
    boolean isInterface = (type.manifest.flags & TypeManifest.INTERFACE) != 0;
    // Flags are a bit set, so a nonzero AND means the bit is set; only component types with
    // neither the abstract nor the interface bit pass.
    return type.isaComponent() && !isAbstract && !isInterface;
  }

  /**
   * Walks from t itself up its base chain to the root, so any type deriving from
   * sys::PlatformService, at any depth, returns true.
   */
  private final boolean isPlatformService(sedona.Type t)
  {
    sedona.Type b = t;
    do
      if (b.qname.equals("sys::PlatformService")) return true;
    while ((b = b.base) != null);
    return false;
  }

  /**
   * Controller for the list.
   */
  class Controller extends ListController
  {
    /**
     * Keeps its own schema, used to build the preview app and the temporary sax space for
     * transfers.
     */
    public Controller(Schema schema)
    {
      this.schema = schema;
    }

    /**
     * Writes a one-component app to a sax file in the user home only if the file is not already
     * there, marks it for deletion when the JVM exits, and opens its "preview" component in the
     * Sedona property sheet.
     */
    protected void itemDoubleClicked(BMouseEvent event, int index)
    {
      super.itemDoubleClicked(event, index);

      try
      {
        Item item = (Item)getList().getItem(index);
        sedona.Type t = item.type;
        // File name joins kit part, kit version and type name, e.g. part "control", version "1.0",
        // type "Add2" gives "control-1.0-Add2.sax".
        String path = t.kit.manifest.part()+'-'+t.kit.manifest.version+'-'+t.name+".sax";
        File f = new File(Sys.getUserHome(), path);
        f.deleteOnExit();
        if (!f.exists())
        {
          OfflineApp app = new OfflineApp(schema);
          app.add(app, new OfflineComponent(item.type, "preview"));
          app.encodeAppXml(f);
        }

        BOrd ord = BFileSystem.INSTANCE.localFileToOrd(f);
        getWbShell().hyperlink(
          BOrd.make(ord, "sax:|slot:/preview|view:nsedona:SedonaPropertySheet"));
      }
      catch(Exception e) { e.printStackTrace(); }
    }

    protected BMenu makePopup(ListSubject items)
    {
      // An empty selection gets the default popup; any selection gets a menu with just Copy.
      if (items.isEmpty()) return super.makePopup(items);
      BMenu menu = new BMenu();
      menu.add(null, new Copy());
      return menu;
    }

    class Copy extends Command
    {
      public Copy() { super(sideBar, lex, "palette.copy"); }

      public CommandArtifact doInvoke() throws Exception
      {
        Clipboard clipboard = Clipboard.getDefault();

        // Places on the clipboard the same kind of envelope a drag produces.
        clipboard.setContents(makeTransferEnvelope(list.getSelectedItems()));

        return null;
      }
    }

    /**
     * Builds one new component per selected Item inside a temporary sax space from this schema,
     * then wraps those components in a Mark for transfer.
     */
    protected TransferEnvelope makeTransferEnvelope(Object[] sel) throws Exception
    {
      // put selected comps into a temp sax app
      Container container = new Container();
      BSaxSpace space = new BSaxSpace(schema);
      // Disabled so any selected type can be added directly under the app root.
      space.setParentChildChecksEnabled(false);
      BComponent app = space.getRootComponent();
      for (int i=0; i<sel.length; ++i)
      {
        Item item = (Item)sel[i];
        String name = item.type.name;
        // Names are cut to 7 characters, then made unique against names already used in this call,
        // e.g. two selections whose type names share the first 7 characters get one name each from
        // generateUniqueName.
        if (name.length() > 7) name = name.substring(0, 7);
        name = SedonaSyncBuffer.generateUniqueName(name, container);
        container.names.add(name);
        app.add(name, new BSedonaComponent(space.newInstance(item.type.qname)));
      }
      // Leased to depth 1 before its children are read back.
      app.lease(1);

      // pull comps back out
      BComponent[] tmp = app.getChildComponents();
      BComponent[] comps = new BComponent[sel.length];
      // Children come back in add order, so the first sel.length entries are the ones just added,
      // provided the fresh root starts with no children.
      for (int i=0; i<sel.length; ++i) comps[i] = tmp[i];

      Mark mark = new Mark(comps);
      return TransferEnvelope.make(mark);
    }

    protected void itemDragged(BMouseEvent event, int index)
    {
      try
      {
        BList list = getList();

        // we'll allow dragging of single or multiple items at a time
        int[] indexes = list.getSelection().getItems();
        // Nothing selected means no drag starts.
        if (indexes.length == 0) return;

        // setup drag images for each item selected
        BImage[] images = new BImage[indexes.length];
        String[] texts  = new String[indexes.length];
        for (int i=0; i<indexes.length; ++i)
        {
          Item item = (Item)list.getItem(indexes[i]);
          images[i] = item.icon;
          texts[i]  = item.toString();
        }

        SimpleDragRenderer renderer = new SimpleDragRenderer(images, texts);
        // Drag text and images come from each selected Item, while the payload is the same
        // envelope that Copy builds.
        TransferEnvelope env = makeTransferEnvelope(list.getSelectedItems());
        TransferContext context =
              new TransferContext(null,
                                  16,
                                  env);

        ShellManager sm = (ShellManager)list.widgetSupport(null);
        sm.startDragOperation(list, event, context, renderer);
      }
      catch(Exception e)
      {
        // Failures are rethrown unchecked rather than printed, unlike the double-click handler.
        throw new RuntimeException(e);
      }
    }

    /**
     * sideBar is the owner widget handed to the Copy command.
     */
    final BSedonaPaletteSideBar sideBar = BSedonaPaletteSideBar.this;      private Schema schema;
  }

  /**
   * Name set for generateUniqueName to test candidates against; the caller adds each accepted
   * name, so later names avoid it.
   */
  class Container
    implements ObjectUtil.NameContainer
  {
    public boolean contains(String n) { return names.contains(n); }

    public HashSet names;

    {
      names = new HashSet();
    }

    Container()
    {
    }

  }

  /**
   * Edit Schema command
   */
  class EditSchema extends Command
  {
    public EditSchema(BWidget widget) { super(widget, lex, "palette.edit.schema"); }

    public CommandArtifact doInvoke() throws Exception
    {
      // With unsaved edits the view is refreshed first; if it is still modified afterward, the
      // command returns without opening the kit manager.
      BWbView active = getWbShell().getActiveView();
      if (active.isModified())
      {
        getWbShell().getRefreshCommand().invoke();
        if (active.isModified()) return null;
      }
      // The cast relies on the button being enabled only for sax spaces.
      BSaxSpace space = (BSaxSpace)toSpace();
      OfflineApp offApp = (OfflineApp)space.loadSedonaComponent(0);
      LocalSedonaEnv env = new LocalSedonaEnv();
      KitManagerModel model = new KitManagerModel(offApp, env);
      model.load();
      BKitManager edit = new BKitManager(model);
      BConstrainedPane sized = new BConstrainedPane(edit, 850, 550);

      if (BDialog.open(getWbShell(), "Modify App Schema", sized, BDialog.OK | BDialog.CANCEL) ==
        BDialog.OK)
      {
        // Verification errors show an error dialog and nothing is committed or saved.
        if (model.verify().length > 0)
        {
          BDialog.error(getWbShell(), "Kit Manager had errors");
        }
        else
        {
          Schema newSchema = model.commitSchema();

          // select the first newly added kit next time the palette is built
          Kit[] kits = newSchema.kits;
          // The first kit in the new schema that the old app's schema lacks becomes defaultKit, so
          // the next palette build selects it.
          for (int i=0; i<kits.length; ++i) {
            if (offApp.schema.kit(kits[i].name) == null) {
              defaultKit = kits[i].name;
              break;
            }
          }

          try
          {
            // If saving with the flag true throws, the user is asked with the exception shown, and
            // answering Yes saves again with the flag false.
            space.getSaxFile().save(newSchema, true);
          }
          catch (Exception e)
          {

            if (BDialog.open(getWbShell(), lex.getText("editSchema.mismatch.title"), lex.getText("editSchema.mismatch.continue"), BDialog.YES | BDialog.NO,  null, e) == BDialog.YES)
            {
              space.getSaxFile().save(newSchema, false);
            }
          }


          // Refreshes after any save attempt, including when the user answered No.
          getWbShell().getRefreshCommand().invoke();
        }
      }

      return null;
    }
  }

  ///////////////////////////////////////////////////////////////
// Construction
  ///////////////////////////////////////////////////////////////

  public BSedonaPaletteSideBar()
  {
    BLabel el = new BLabel(lex.getText("palette.unavailable"));
    // Shown until a Sedona space becomes active, and whenever the active target is not one.
    unavail = new BBorderPane(el, BBorder.make("top(solid)"));
    setContent(unavail);
  }

  ///////////////////////////////////////////////////////////////
// Fields
  ///////////////////////////////////////////////////////////////

  Schema schema;
  /**
   * Built by makeAvailable and reused for as long as the schema key stays the same.
   */
  BListDropDown drop;
  BList list;
  BButton schemaButton;
  BWidget avail;
  BWidget unavail;

  ///////////////////////////////////////////////////////////////
// Class
  ///////////////////////////////////////////////////////////////

  static Lexicon lex;
  static BImage defIcon;
  /**
   * Static, so shared by all instances; "sys" until EditSchema names a new kit, and reset to "sys"
   * once makeAvailable has selected it.
   */
  private static String defaultKit = "sys";

  static { lex = Lexicon.make("nsedona"); }
  static { defIcon = BImage.make(BIcon.std("object.png")); }

}
