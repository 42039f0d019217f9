/*
 * Shows the kit, manifest and platform entries under a Sedona home as a tree table with three
 * roots, and lets the user mark transferable leaves, then copy or delete them against a paired
 * table for the other file space. load stores the file space and partner table, installs a Model
 * whose EnvNode subclasses read directories through UnifiedFileSpace, and reloads it. Filtering
 * rebuilds each node's filtered child list, which is what the tree displays. Clicks and popup
 * commands change the shared TransferState; each change re-enables toolbar commands and repaints.
 * Copy and delete commands turn marked nodes into TransferItems with paths relative to Sedona
 * home, act on a file space, then reload only the paths those items touch.
 */
package com.tridium.nsedona.ui.daemon;

import com.tridium.nsedona.env.LocalSedonaEnv;
import com.tridium.nsedona.env.SedonaEnv;
import com.tridium.platform.daemon.task.DaemonSessionTask;
import com.tridium.platform.daemon.task.DaemonSessionTaskListener;
import com.tridium.platform.ui.util.AsyncCommand;
import com.tridium.platform.ui.util.CommandUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.gx.BImage;
import javax.baja.gx.Graphics;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BAccelerator;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenu;
import javax.baja.ui.BSeparator;
import javax.baja.ui.BToolBar;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.MouseCursor;
import javax.baja.ui.event.BFocusEvent;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.ui.treetable.BTreeTable;
import javax.baja.ui.treetable.TreeTableCellRenderer;
import javax.baja.ui.treetable.TreeTableController;
import javax.baja.ui.treetable.TreeTableModel;
import javax.baja.ui.treetable.TreeTableNode;
import javax.baja.ui.treetable.TreeTableSubject;
import javax.baja.util.Array;
import javax.baja.util.Lexicon;

/**
 * Tree table that represents the directory
 * structure of the environment.
 */
public class BEnvTable
        extends BTreeTable
{

//////////////////////////////////////////////////////////////////////////
//  Helpers
//////////////////////////////////////////////////////////////////////////

  private final void updateCommands()
  {
    // Delete and transfer are usable only while at least one node is marked; this runs on every
    // mark change. transferMark is created in load, so marks must not change before load.
    boolean empty = getTransferState().isEmpty();
    deleteCommand.setEnabled(!empty);
    transferMark.setEnabled(!empty);
  }

  /**
   * Assigned last in the constructor, so nothing in the constructor chain may reach it;
   * TransferState receives the same manager separately.
   */
  protected final BSedonaEnvManager mgr;

  /**
   * Load with UnifiedFileSpace.  Sets up the toolbar
   * commands, installs the model and reloads all nodes.
   */
  public void load(UnifiedFileSpace fs, BEnvTable other)
  {
    // fs and sedonaHome must be set before new Model() below, because each root node's constructor
    // calls fs.mkdir on a path built from sedonaHome.
    this.fs = fs;
    this.other = other;
    sedonaHome = fs.getSedonaHome();

    // The label and arrow name the partner side: a local table offers "remote" with a right arrow,
    // any other table offers "local" with a left arrow.
    String otherAppend = fs.isLocalFileSpace() ? "remote" : "local";
    BImage arrow = fs.isLocalFileSpace() ? BImage.make(BIcon.std("arrowRight.png")) :
                                           BImage.make(BIcon.std("arrowLeft.png"));

    transferMark = new TransferMark(otherAppend, arrow);
    toolbar.add("missing", missingCommand);
    // Import is offered only on the local side.
    if (fs.isLocalFileSpace())
      toolbar.add("import", new ImportCommand(this));
    toolbar.add(null, new BSeparator());
    toolbar.add("delete", deleteCommand);

    try
    {
      // Busy state brackets the whole model build and reload; exitBusy sits in finally so a failed
      // reload cannot leave the shell busy.
      mgr.getWbShell().enterBusy();
      setModel(new Model());
      reload();
    }
    finally
    {
      // In finally so the command enablement matches the mark set even when the reload throws.
      updateCommands();
      mgr.getWbShell().exitBusy();
    }
  }

  public void filter(String str)
  {
    // Stored where every EnvNode reads it through getFilter, then every node's visible child list
    // is rebuilt from its full list.
    this.filter = str;
    ((Model)getTreeTableModel()).filter();
  }

  public final void reload()
  {
    // A ReloadSet made from null matches every path, so every directory is reread.
    reload(ReloadSet.reloadAll());
  }

  public void reload(ReloadSet reload)
  {
    ((Model)getTreeTableModel()).reload(reload);
  }

//////////////////////////////////////////////////////////////////////////
//  FileSupport
//////////////////////////////////////////////////////////////////////////

  public Command getTransferCommand() { return transferMark; }
  /**
   * Built empty in init; load fills it.
   */
  public BToolBar getCommandToolbar() { return toolbar; }
  public final UnifiedFileSpace getUnifiedFileSpace()
  {
    return this.fs;
  }
  public SedonaEnv getSedonaEnv()
  {
    // A new LocalSedonaEnv is returned on each call for a local file space.
    if (fs.isLocalFileSpace()) return new LocalSedonaEnv();
    throw new UnsupportedOperationException("not implemented for platform daemon yet");
  }
  public TransferState getTransferState() { return state; }
  public void setTransferState(TransferState s)
  {
    // The state needs its table so markChanged can call updateCommands and refresh this table's
    // model.
    this.state = s;
    this.state.setTable(this);
  }
  public TransferItem[] getTransferItems()
  {
    // Gathers the items of every marked node into one array. Marks only ever hold transferable
    // nodes, because toggleMark and mark both skip other nodes, so each node here returns an array
    // rather than null.
    Array allItems = new Array(TransferItem.class);
    EnvNode[] nodes = getTransferState().getMarkedNodes();;
    for(int i=0; i<nodes.length; i++)
    {
      EnvNode node = nodes[i];
      TransferItem[] items = node.getTransferItems();
      if (items.length == 0)
      {
        // Nodes whose walk finds no files contribute nothing; they are skipped after a console
        // warning.
        System.out.println(" >> WARNING: null transfer item???");
        continue;
      }
      allItems.addAll(items);
    }
    return (TransferItem[])allItems.trim();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnvTable.class);

//////////////////////////////////////////////////////////////////////////
//  Construction
//////////////////////////////////////////////////////////////////////////

  private final void init()
  {
    // Shared by both constructors so the commands exist before any field access; transferMark is
    // left for load because its label depends on the file space.
    toolbar = new BToolBar();
    deleteCommand = new Delete();
    missingCommand = new SelectMissing();
  }

  public BEnvTable()
  {
    init();
    // Only the constructor that takes a BSedonaEnvManager yields a usable table.
    throw new UnsupportedOperationException("not valid for this component");
  }

  public BEnvTable(BSedonaEnvManager mgr)
  {
    // A placeholder model with no roots and no columns; load replaces it with the real Model once
    // a file space is known.
    super(new EmptyModel());
    init();
    // Set before the controller and renderer, which read marks through getTransferState.
    setTransferState(new TransferState(mgr));
    setController(new Controller());
    setCellRenderer(new Renderer());
    this.mgr = mgr;
  }

  private UnifiedFileSpace fs;
  private BEnvTable other;
  private FilePath sedonaHome;
  private TransferState state;
  /**
   * Shared by every node through getFilter; null or empty means no filtering.
   */
  private String filter;
  /**
   * Package-visible so the inner command classes and the owning manager can reach the widgets.
   */
  BToolBar toolbar;
  Delete deleteCommand;
  TransferMark transferMark;
  SelectMissing missingCommand;
  private final static Lexicon lex = Lexicon.make(BEnvTable.class);
  private final static BImage directoryIcon = BImage.make(BIcon.std("folder.png"));
  private final static BImage manifestIcon = BImage.make(BIcon.std("files/xml.png"));
  private final static BImage kitIcon = BImage.make(BIcon.std("module.png"));
  private final static BImage parIcon = BImage.make(BIcon.std("files/zip.png"));

//////////////////////////////////////////////////////////////////////////
//  Model
//////////////////////////////////////////////////////////////////////////

  class Model
          extends TreeTableModel
  {

    /**
     * Filter all nodes under this model
     */
    public void filter()
    {
      // Each root rebuilds its subtree's visible lists, then the tree table is told to refresh in
      // one call after all three are done.
      for(int i=0; i<roots.length; i++)
        roots[i].filter();
      this.updateTreeTable(true);
    }

    /**
     * Reload ReloadSet of nodes
     */
    public void reload(ReloadSet reload)
    {
      // One progress task spans all roots; nodes update its message per directory as they load.
      DaemonSessionTask task = new DaemonSessionTask(lex, "envTable.reloadTitle", "envTable.reloadMsg");
      try
      {
        // taskFinished is in finally so the manager's progress display is closed even when a root
        // throws.
        mgr.taskStarted(task);
        for(int i=0; i<roots.length; i++)
        {
          mgr.taskUpdated(task);
          roots[i].reload(reload, mgr, task);
        }
        // reload resets each reread node's visible list to all children, so the current filter is
        // applied again afterwards.
        filter();
      }
      finally
      {
        mgr.taskFinished(task);
      }
    }

    /**
     * Collects, in name order, every transferable node in the model, ignoring the filter because
     * it walks full child lists. The search is iterative with a stack and stops descending at a
     * transferable node, so a node below another transferable node is not collected.
     */
    public Set getAllTransferable()
    {
      Stack stack = new Stack();
      Set set = new TreeSet();

      for(int i=0; i<roots.length; i++)
        stack.push(roots[i]);

      while(!stack.isEmpty())
      {
        EnvNode node = (EnvNode)stack.pop();
        if (node.isTransferable())
        {
          // Returning here keeps the contents of a transferable directory, such as a .par folder,
          // out of the set.
          set.add(node);
          continue;
        }
        int size = node.children.size();
        for(int i=0; i<size; i++)
          stack.push(node.children.get(i));
      }
      return set;
    }

//////////////////////////////////////////////////////////////////////////
//  TreeTableModel
//////////////////////////////////////////////////////////////////////////

    public int getRootCount() { return roots.length; }
    public TreeTableNode getRoot(int index) { return roots[index]; }
    /**
     * One column holding the node name; the header text is blank.
     */
    public int getColumnCount() { return 1; }
    public String getColumnName(int index) { return ""; }
    final EnvNode[] roots;

//////////////////////////////////////////////////////////////////////////
//  Constructor
//////////////////////////////////////////////////////////////////////////

    public Model()
    {
      // Root order fixes display order: manifests, kits, then platforms.
      this.roots = new EnvNode[]{ new ManifestNode(this),
                                  new KitNode(this),
                                  new PlatformNode(this) };
    }
  }

//////////////////////////////////////////////////////////////////////////
//  EnvNode
//////////////////////////////////////////////////////////////////////////

  static abstract class EnvNode
          extends TreeTableNode
          implements Comparable
  {
    /**
     * Filter all children.
     */
    public void filter()
    {
      // Runs per node and recurses, so after this call each node's filtered list holds only what
      // should be displayed.
      String filter = getFilter();
      if (filter == null || filter.length() == 0)
      {
        // No filter: the visible list becomes a copy of all children, and every child is refreshed
        // so deeper levels also drop any earlier filtering.
        filtered = new Array(children.trim());
        for(int i=0; i<children.size(); i++)
          ((EnvNode)children.get(i)).filter();
        return;
      }
      filtered.clear();
      for(int i=0; i<children.size(); i++)
      {
        EnvNode kid = (EnvNode)children.get(i);
        // Transferable children are tested against the filter; directories are kept only if
        // filtering leaves them at least one visible child, so an empty branch disappears.
        if (kid.isTransferable())
        {
          // A transferable node hidden by the filter also loses its mark, so a hidden node is
          // never transferred or deleted.
          if (accept(kid.getFilterableName())) filtered.add(kid);
          else                                 transferState().unmark(kid);
        }
        else
        {
          kid.filter();
          if (kid.hasChildren()) filtered.add(kid);
        }
      }
    }

    /**
     * Reload all nodes
     */
    public void reload(ReloadSet reload, DaemonSessionTaskListener progress, DaemonSessionTask task)
    {
      // if folder and not already marked transferable,
      // load child file cache and sync database

      // database of existing child EnvNodes
      HashMap registry = new HashMap();
      // Existing children are indexed by full path so a reread reuses those node objects and keeps
      // their expansion and mark state.
      for(int i=0; i<children.size(); i++)
      {
        EnvNode node = (EnvNode)children.get(i);
        registry.put(node.file.getFilePath().toString(), node);
      }

      // load set of new children EnvNodes from file system
      TreeSet newKids = new TreeSet();

      // load directories
      if (file != null && file.isDirectory() && reload.needsReload(getRelPath(file)))
      {
        // Only directories whose relative path the ReloadSet names are reread; otherwise the node
        // keeps its children. For a root such as sedonaHome/kits the checked path is "kits", which
        // every ReloadSet built from items under kits contains.
        BIFile[] files = ufs().getChildren(file);

        // Progress shows the directory being read before its children are processed.
        task.setMessage("loading: " + file.getFilePath());
        progress.taskUpdated(task);

        // figure out empty directories, and delete them
        Array emptyFolderDeletionList = new Array(TransferItem.class);

        // Each directory entry becomes a child node: a reused one if its path was already known,
        // otherwise one made by the subclass factory.
        for(int i=0; i<files.length; i++)
        {
          // reuse existing if we already have it
          EnvNode node = (EnvNode)registry.remove(files[i].getFilePath().toString());
          // newChild lets each root produce nodes of its own subclass all the way down.
          if (node == null)
            node = newChild(files[i]);

          // recursively reload non-transferable nodes
          if (!node.isTransferable())
            node.reload(reload, progress, task);

          // Kept: every transferable entry, and any other entry that still has children after its
          // own reload. Non-directory entries that are neither transferable nor parents are
          // dropped without being listed.
          if (node.isTransferable())
            newKids.add(node);
          else if (node.children.size() > 0)
            newKids.add(node);
          else if (node.file.isDirectory())
          {
            // A folder left with no content, hidden or not, is queued for deletion on the file
            // space; a plain file that is neither kit nor manifest is left alone and not listed.
            emptyFolderDeletionList.add(new TransferItem(node.file, getRelPath(node.file)));
            // The message names the path being queued; deletion happens below, after the child
            // list has been rebuilt.
            System.out.println("Folder identified as empty, will be deleted:  " + files[i].getFilePath().toString());
          }
        }

        // any children left in the registry we need
        // to unmark as transferables (they no longer are)
        for(Iterator it=registry.values().iterator(); it.hasNext();)
          transferState().unmark((EnvNode)it.next());

        // reset children array
        this.children = new Array(EnvNode.class, newKids);
        // The visible list starts as all children; Model.reload applies the filter afterwards.
        filtered = new Array(children.trim());

        // delete empty folders
        try
        {
          // The queued empty folders are deleted in one call; an exception from it is caught and
          // ignored, so deletion problems never abort the reload of this node.
          if (!emptyFolderDeletionList.isEmpty())
          {
            TransferItem[] emptyFolders = (TransferItem[])emptyFolderDeletionList.trim();
            // A null is passed where the transfer commands pass the manager; only the progress
            // listener is supplied.
            ufs().delete(emptyFolders, null, progress);
          }
        }
        catch(Exception e) {}
      }
    }

    /**
     * Does the name contain the current filter string?
     * An empty filter accepts every name.
     */
    private final boolean accept(String name)
    {
      // A null name, such as a platform directory's filterable name, never matches.
      if (name == null) return false;
      String filter = getFilter();
      if (filter == null || filter.length() == 0)
        return true;
      boolean accept = false;
      // Matching is a case-sensitive substring test: with filter "net", "net-1.0.kit" is accepted
      // and "Network.kit" is not.
      int index = name.indexOf(filter);
      if (index >= 0) accept = true;
      return accept;
    }

    /**
     * Expand (or collapse) every node on the path
     * from the root to this node
     */
    public void expandPath() { expandPath(true); }
    public void expandPath(boolean b)
    {
      // Every node on the path, this one included, is set, so collapsing also closes all ancestors
      // up to the root.
      TreeTableNode[] path = getPathFromRoot();
      for(int i=0; i<path.length; i++)
        path[i].setExpanded(b);
    }

    /**
     * Get name used for doing filter comparisons
     */
    protected abstract String getFilterableName();

    /**
     * Factory for defining derived types of EnvNode
     */
    protected abstract EnvNode newChild(BIFile file);

    /**
     * Return the set of transferable nodes under this
     * node.  If filter is true only the filtered children
     * are searched, otherwise all children.
     */
    public Set getTransferable(boolean filter)
    {
      // true searches only the visible children, so callers acting on what the user sees pass
      // true.
      Array kids = filter ? this.filtered : this.children;
      TreeSet set = new TreeSet();
      // Recursion stops at the first transferable node on each branch, which is added itself
      // rather than its contents.
      if (!isTransferable())
      {
        for(int i=0; i<kids.size(); i++)
          set.addAll(((EnvNode)kids.get(i)).getTransferable(filter));
      }
      else
        set.add(this);
      return set;
    }

    /**
     * Return transfer items for given node, or null
     * if the node is not transferable.
     */
    public TransferItem[] getTransferItems()
    {
      // Callers that may pass a directory node must handle the null result.
      if (!isTransferable()) return null;
      // Walks the node's file with an explicit stack: directories are expanded through the file
      // space and each non-directory file becomes one item. For a kit file the result is a single
      // item; for a directory it is every file beneath it, with directories themselves omitted.
      UnifiedFileSpace fs = ufs();
      Array tItems = new Array(TransferItem.class);

      Stack stack = new Stack();
      stack.push(file);
      while(!stack.isEmpty())
      {
        BIFile file = (BIFile)stack.pop();
        if (file.isDirectory())
        {
          BIFile[] kids = fs.getChildren(file);
          for(int i=0; i<kids.length; i++)
            stack.add(kids[i]);
          continue;
        }
        tItems.add(new TransferItem(file, getRelPath(file)));
      }
      return (TransferItem[])tItems.trim();
    }

    /**
     * Get the relative path from Sedona home path
     */
    protected FilePath getRelPath(BIFile file)
    {
      // Drops as many leading names as Sedona home has. With home names [opt, sedona] and file
      // names [opt, sedona, kits, net, net-1.0.kit], index starts at 2 and the result is
      // kits/net/net-1.0.kit. The file must lie strictly below Sedona home, or path[index] is out
      // of range.
      String[] path = file.getFilePath().getNames();
      int index = ufs().getSedonaHome().getNames().length;
      FilePath relPath = new FilePath(path[index++]);
      while(index<path.length)
        relPath = relPath.merge(path[index++]);
      return relPath;
    }

    /**
     * Is node transferable
     */
    public boolean isTransferable() { return false; }

    /**
     * Child queries read the filtered list, so the tree, mark and unmark, and anything else using
     * getChild see only visible children.
     */
    public boolean hasChildren() { return filtered.size() > 0; }
    public int getChildCount() { return filtered.size(); }
    public TreeTableNode getChild(int i) { return (TreeTableNode)filtered.get(i); }

    public Object getValueAt(int i)
    {
      // Column 0 is the file name; subclasses may override it, and it drives ordering, hashing and
      // equality.
      if (i == 0) return file.getFileName();
      else return null;
    }
    /**
     * Nodes compare, hash and match by displayed name alone, so the TreeSet and HashSet
     * collections here treat same-named nodes as one, including nodes from the partner table.
     */
    public int compareTo(Object obj) { return getValueAt(0).toString().compareTo(((EnvNode)obj).getValueAt(0).toString()); }
    public int hashCode() { return getValueAt(0).hashCode(); }
    public boolean equals(Object obj) { return this.getValueAt(0).equals(((EnvNode)obj).getValueAt(0)); }

//////////////////////////////////////////////////////////////////////////
//  Construction
//////////////////////////////////////////////////////////////////////////

    private final void init()
    {
      // install empty child arrays so getChildCount() works before a reload
      this.children = new Array(EnvNode.class);
      // Both lists start empty so child queries work before the first reload.
      filtered = new Array(EnvNode.class);
    }

    public EnvNode(TreeTableModel tree, BIFile file)
    {
      super(tree);
      init();
      // Only root nodes reject a null file; child nodes are always built from entries the file
      // space returned.
      if (file == null) throw new IllegalStateException();
      this.file = file;
    }
    public EnvNode(EnvNode parent, BIFile file)
    {
      super(parent);
      init();
      this.file = file;
    }

    protected final BIFile file;
    private Array children;
    private Array filtered;

    /**
     * Each helper reaches the owning table through getTable, so they work only once the node
     * belongs to a table.
     */
    protected final UnifiedFileSpace ufs() { return ((BEnvTable)getTable()).getUnifiedFileSpace(); }
    protected final String getFilter() { return ((BEnvTable)this.getTable()).filter; }
    protected final TransferState transferState() { return((BEnvTable)getTable()).getTransferState(); }
  }

//////////////////////////////////////////////////////////////////////////
//  EmptyModel
//////////////////////////////////////////////////////////////////////////

  static class EmptyModel
          extends TreeTableModel
  {
    /**
     * Reports no rows and no columns until load installs the real model.
     */
    public int getRootCount() { return 0; }
    public TreeTableNode getRoot(int index) { return null; }
    public int getColumnCount() { return 0; }
    public String getColumnName(int index) { return null; }
  }

//////////////////////////////////////////////////////////////////////////
//  ManifestNode
//////////////////////////////////////////////////////////////////////////

  class ManifestNode
          extends EnvNode
  {
    protected String getFilterableName()  { return file.getFileName(); }

    protected EnvNode newChild(BIFile file) { return new ManifestNode(this, file); }

    public boolean isManifest()
    {
      boolean isManifest = false;
      // A manifest is any entry whose extension is "xml"; other entries under the manifests root,
      // directories included, are not transferable.
      if (file != null && "xml".equals(file.getExtension())) isManifest = true;
      return isManifest;
    }

    public boolean isTransferable()
    {
      return isManifest();
    }

    public BImage getIcon()
    {
      if (isManifest())
      {
        // Marked manifests show the normal icon, unmarked ones the disabled variant; this icon is
        // the only visual mark indicator because the renderer suppresses selection highlight on
        // these rows.
        if (transferState().isMarked(this)) return manifestIcon;
        else                                return manifestIcon.getDisabledImage();
      }
      else return directoryIcon;
    }

    public ManifestNode(TreeTableModel tree)
    {
      // The root wraps the result of fs.mkdir for sedonaHome/manifests, so it needs fs and
      // sedonaHome already set.
      super(tree, fs.mkdir(BEnvTable.this.sedonaHome.merge("manifests")));
    }
    public ManifestNode(ManifestNode parent, BIFile file)
    {
      super(parent, file);
    }
  }

//////////////////////////////////////////////////////////////////////////
//  KitNode
//////////////////////////////////////////////////////////////////////////

  class KitNode
          extends EnvNode
  {
    protected String getFilterableName()  { return file.getFileName(); }

    protected EnvNode newChild(BIFile file) { return new KitNode(this, file); }

    public boolean isKit()
    {
      boolean isKit = false;
      // A kit is any entry whose extension is "kit".
      if (file != null && "kit".equals(file.getExtension())) isKit = true;
      return isKit;
    }

    public boolean isTransferable()
    {
      return isKit();
    }

    public BImage getIcon()
    {
      if (isKit())
      {
        // Same marked and unmarked icon rule as for manifests.
        if (transferState().isMarked(this)) return kitIcon;
        else                                return kitIcon.getDisabledImage();
      }
      else return directoryIcon;
    }

    KitNode(TreeTableModel tree)
    {
      // The kits root wraps the result of fs.mkdir for sedonaHome/kits.
      super(tree, fs.mkdir(sedonaHome.merge("kits")));
    }
    KitNode(EnvNode parent, BIFile file)
    {
      super(parent, file);
    }
  }

//////////////////////////////////////////////////////////////////////////
//  PlatformNode
//////////////////////////////////////////////////////////////////////////

  class PlatformNode
          extends EnvNode
  {
    /**
     * Filtering for platforms matches the composed platform name, not the raw file name, which is
     * ".par" for every platform entry.
     */
    protected String getFilterableName()  { return platformName; }
    protected EnvNode newChild(BIFile file) { return new PlatformNode(this, file); }

    public boolean isPlatform()
    {
      // A platform entry is one whose file name is exactly ".par"; the containing folders supply
      // its identity.
      return ".par".equals(file.getFileName());
    }
    public boolean isTransferable()
    {
      return isPlatform();
    }
    public TransferItem[] getTransferItems()
    {
      // Items found by walking the node's file come first, then an item for the node's own file is
      // appended.
      TransferItem[] kits = super.getTransferItems();
      if (kits == null) return null;
      Array allItems = new Array(TransferItem.class);
      allItems.addAll(kits);
      allItems.add(new TransferItem(file, getRelPath(file)));
      return (TransferItem[])allItems.trim();
    }
    public String getPlatformDisplayName()
    {
      if (!isPlatform()) return null;
      // The name joins the folder names between the root and this entry. For
      // db/acme/ctrl/1.2/.par, the path nodes are root, acme, ctrl, 1.2 and this node; skipping
      // the first and last gives "acme-ctrl-1.2.par".
      TreeTableNode[] nodes = this.getPathFromRoot();
      StringBuffer buf = new StringBuffer();
      for (int i=1; i<nodes.length-1; i++)
      {
        // Intermediate folders are non-platform nodes with a parent, so getValueAt returns their
        // file names.
        buf.append(nodes[i].getValueAt(0));
        if (i+1 < nodes.length-1) buf.append("-");
      }
      buf.append(".par");
      return buf.toString();
    }
    public Object getValueAt(int col)
    {
      if (col == 0)
      {
        // The root shows "platforms" rather than its directory name; platform entries show the
        // composed name.
        if (getParent() == null)    return "platforms";
        else if (isPlatform())      return platformName;
        else                        return super.getValueAt(col);
      }
      else
        return super.getValueAt(col);
    }

    public BImage getIcon()
    {
      if (isPlatform())
      {
        // Same marked and unmarked icon rule as for kits and manifests.
        if (transferState().isMarked(this)) return parIcon;
        else                                return parIcon.getDisabledImage();
      }
      else return directoryIcon;
    }
    /**
     * Computed once at construction; null for the root and for folders that are not platform
     * entries.
     */
    final String platformName;

    PlatformNode(TreeTableModel tree)
    {
      // The platforms root wraps the result of fs.mkdir for sedonaHome/platforms/db.
      super(tree, fs.mkdir(sedonaHome.merge("platforms").merge("db")));
      platformName = null;
    }
    PlatformNode(EnvNode parent, BIFile file)
    {
      super(parent, file);
      // Runs after super has attached the parent, so the path from the root is available for
      // composing the name.
      platformName = getPlatformDisplayName();
    }
  }

//////////////////////////////////////////////////////////////////////////
//  Move
//////////////////////////////////////////////////////////////////////////

  class TransferMark
          extends FileCommand
  {
    public TransferMark(String other, BImage image)
    {
      // The label text is built from the lexicon with the partner-side word from load.
      super(BEnvTable.this, lex.getText("envTable.xMark.label", new Object[]{other}), image, null, null);
    }
    public void doCommand() throws Exception
    {
      // Copies every marked item into the partner's file space, clears this table's marks, then
      // has the partner reread only the directories on the items' paths.
      TransferItem[] transferItems = getTransferItems();
      other.getUnifiedFileSpace().transfer(transferItems, mgr, mgr);
      state.clearMark();
      other.reload(new ReloadSet(transferItems));
    }
  }

//////////////////////////////////////////////////////////////////////////
//  Delete
//////////////////////////////////////////////////////////////////////////

  class Delete
          extends FileCommand
  {
    public Delete()
    {
      super("envTable.delete");
    }
    protected void doCommand() throws Exception
    {
      // Nothing is deleted unless the user answers yes.
      int n = BDialog.confirm(getOwner(), "Delete marked files?");
      if (BDialog.YES == n)
      {
        TransferItem[] transferItems = getTransferItems();
        // Deletes from this table's own file space, then clears marks and selection and rereads
        // only the affected paths here.
        fs.delete(transferItems, mgr, mgr);
        getTransferState().clearMark();
        getSelection().deselectAll();
        reload(new ReloadSet(transferItems));
      }
    }
  }

//////////////////////////////////////////////////////////////////////////
//  FileCommand
//////////////////////////////////////////////////////////////////////////

  abstract class FileCommand
          extends AsyncCommand
  {
    public FileCommand(String key) { super(BEnvTable.this, BEnvTable.lex, key); }
    protected FileCommand(BWidget widget, String label, BImage icon, BAccelerator ac, String help) { super(widget, label, icon, ac, help); }
    protected abstract void doCommand() throws Exception;
    /**
     * Every file command runs its work inside the shell's busy state; exceptions are reported
     * through CommandUtil rather than thrown, and exitBusy in finally always ends the busy state.
     */
    public final void doInvokeAsync()
    {
      try
      {
        mgr.getWbShell().enterBusy();
        doCommand();
      }
      catch(Exception e) { CommandUtil.error(this, mgr, e); }
      finally
      {
        mgr.getWbShell().exitBusy();
      }
    }
  }

//////////////////////////////////////////////////////////////////////////
//  SelectMissing
//////////////////////////////////////////////////////////////////////////

  class SelectMissing
          extends FileCommand
  {
    /**
     * The toolbar instance has no nodes and works on the whole model.
     */
    public SelectMissing() { this(null); }
    public SelectMissing(TreeTableNode[] nodes)
    {
      super("envTable.selMissing");
      this.nodes = nodes;
    }
    public void doCommand() throws Exception
    {
      // With nodes, only visible transferables under them are considered and other marks stay.
      // Without nodes, every transferable in the model is considered, filter ignored, and all
      // marks are cleared first.
      getSelection().deselectAll();
      TransferState state = getTransferState();
      Set set = new TreeSet();
      if (nodes != null)
      {
        for(int i=0; i<nodes.length; i++)
          set.addAll(((EnvNode)nodes[i]).getTransferable(true));
      }
      else
      {
        set = ((Model)getModel()).getAllTransferable();
        state.clearMark();
      }

      // The partner's set is compared by display name. For example, with local net-1.0.kit and
      // io-2.0.kit and remote net-1.0.kit, io-2.0.kit is marked and its path expanded while
      // net-1.0.kit is unmarked.
      Set otherSet = ((Model)other.getModel()).getAllTransferable();

      for(Iterator it=set.iterator(); it.hasNext();)
      {
        EnvNode node = (EnvNode)it.next();
        if (!otherSet.contains(node)) { node.expandPath(); state.mark(node); }
        else state.unmark(node);
      }
    }

    TreeTableNode[] nodes;
  }

//////////////////////////////////////////////////////////////////////////
//  CollapseTree
//////////////////////////////////////////////////////////////////////////

  class CollapseTree
          extends Command
  {
    TreeTableNode[] nodes;
    public CollapseTree(TreeTableNode[] nodes)
    {
      super(BEnvTable.this, BEnvTable.lex, "envTable.collapseTree");
      this.nodes = nodes;
    }
    public CommandArtifact doInvoke() throws Exception
    {
      // Each node and all of its ancestors are collapsed.
      for(int i=0; i<nodes.length; i++)
        ((EnvNode)nodes[i]).expandPath(false);
      return null;
    }
  }

//////////////////////////////////////////////////////////////////////////
//  MarkAll
//////////////////////////////////////////////////////////////////////////

  class MarkAll
          extends Command
  {
    TreeTableNode[] nodes;
    public MarkAll(TreeTableNode[] nodes)
    {
      super(BEnvTable.this, BEnvTable.lex, "envTable.markAll");
      this.nodes = nodes;
    }
    public CommandArtifact doInvoke() throws Exception
    {
      TransferState state = getTransferState();
      // mark descends through visible children only, so entries hidden by the filter stay
      // unmarked.
      for(int i=0; i<nodes.length; i++)
        state.mark((EnvNode)nodes[i]);
      return null;
    }
  }

//////////////////////////////////////////////////////////////////////////
//  UnmarkAll
//////////////////////////////////////////////////////////////////////////

  class UnmarkAll
          extends Command
  {
    TreeTableNode[] nodes;
    public UnmarkAll(TreeTableNode[] nodes)
    {
      super(BEnvTable.this, BEnvTable.lex, "envTable.unmarkAll");
      this.nodes = nodes;
    }
    public CommandArtifact doInvoke() throws Exception
    {
      TransferState state = getTransferState();
      // Like MarkAll, this reaches only visible descendants.
      for(int i=0; i<nodes.length; i++)
        state.unmark((EnvNode)nodes[i]);
      return null;
    }
  }

//////////////////////////////////////////////////////////////////////////
//  Transfer
//////////////////////////////////////////////////////////////////////////

  class Transfer
          extends FileCommand
  {
    public Transfer() { super("envTable.xDescendants"); }
    public void setTransferNodes(TreeTableNode[] nodes)
    {
      this.nodes = nodes;
    }
    /**
     * Sends the visible transferables under the chosen nodes straight to the partner's file space
     * without touching marks, then has the partner reread the affected paths. nodes must be set
     * through setTransferNodes before the command runs.
     */
    protected void doCommand() throws Exception
    {
      Array tItems;
      tItems = new Array(TransferItem.class);
      for(int i=0; i<nodes.length; i++)
      {
        EnvNode node = (EnvNode)nodes[i];
        Set set = node.getTransferable(true);
        for(Iterator it=set.iterator(); it.hasNext();)
        {
          EnvNode kid = (EnvNode)it.next();
          tItems.addAll(kid.getTransferItems());
        }
      }
      TransferItem[] transferItems = (TransferItem[])tItems.trim();
      other.getUnifiedFileSpace().transfer(transferItems, mgr, mgr);
      other.reload(new ReloadSet(transferItems));
    }
    TreeTableNode[] nodes;
  }

//////////////////////////////////////////////////////////////////////////
//  Controller
//////////////////////////////////////////////////////////////////////////

  class Controller
          extends TreeTableController
  {
    /**
     * Maps a row to its node; the result may be null, which callers check.
     */
    protected EnvNode node(int row) { return (EnvNode)getTreeTableModel().rowToNode(row); }

//////////////////////////////////////////////////////////////////////////
//  FocusListener
//////////////////////////////////////////////////////////////////////////

    public void focusGained(BFocusEvent event) {}

//////////////////////////////////////////////////////////////////////////
//  Mouse Events
//////////////////////////////////////////////////////////////////////////

    protected void cellEntered(BMouseEvent event, int row, int col)
    {
      // The hand cursor signals that clicking a transferable row toggles its mark.
      EnvNode node = node(row);
      if (node != null && node.isTransferable())
        getTreeTable().setMouseCursor(MouseCursor.hand);
      else
        getTreeTable().setMouseCursor(MouseCursor.normal);

      super.cellEntered(event, row, col);
    }

    protected void cellExited(BMouseEvent event, int row, int col)
    {
      // The cursor is reset on exit so the hand does not persist over other widgets.
      getTreeTable().setMouseCursor(MouseCursor.normal);
      super.cellExited(event, row, col);
    }

    public void cellPressed(BMouseEvent event, int row, int col)
    {
      EnvNode node = node(row);
      if (node != null && node.isTransferable())
      {
        // A click on a transferable row toggles its mark and clears any selection instead of
        // selecting the row; other rows keep the default press behavior.
        BEnvTable.this.getTransferState().toggleMark(node);
        getSelection().deselectAll();
        return;
      }
      else
        super.cellPressed(event, row, col);
    }

//////////////////////////////////////////////////////////////////////////
//  Popups
//////////////////////////////////////////////////////////////////////////

    protected BMenu makePopup(TreeTableSubject subject)
    {
      EnvNode active = (EnvNode)subject.getActiveNode();
      if (active == null) 
        return super.makePopup(subject);

      // Transferable rows and empty space get the default popup; directory rows get the bulk mark,
      // select-missing, collapse and transfer menu built over all selected nodes.
      if (active.isTransferable()) 
        return super.makePopup(subject);
      else
      {
        BMenu menu = new BMenu();

        TreeTableNode[] nodes = subject.getNodes();
        menu.add("markAll", BEnvTable.this.new MarkAll(nodes));
        menu.add("unmarkAll", BEnvTable.this.new UnmarkAll(nodes));
        menu.add("missing", BEnvTable.this.new SelectMissing(nodes));
        menu.add(null, new BSeparator());
        menu.add(null, BEnvTable.this.new CollapseTree(nodes));
        menu.add(null, new BSeparator());
        // Transfer takes its nodes through a setter rather than its constructor.
        Transfer transfer = BEnvTable.this.new Transfer();
        transfer.setTransferNodes(nodes);
        menu.add("transfer", transfer);

        return menu;
      }
    }

  }

//////////////////////////////////////////////////////////////////////////
//  Renderer
//////////////////////////////////////////////////////////////////////////

  class Renderer
          extends TreeTableCellRenderer
  {
    private final EnvNode node(int row) { return (EnvNode)getTreeTableModel().rowToNode(row); }
    private final boolean isTransferable(TableCellRenderer.Cell cell)
    {
      // Rows without a node count as not transferable.
      EnvNode node = node(cell.row);
      boolean isTransferable = false;
      if (node != null)  isTransferable = node.isTransferable();
      return isTransferable;
    }

    public void paintCell(Graphics g, TableCellRenderer.Cell cell)
    {
      // Transferable rows are painted as unselected so only their icon shows mark state; the flag
      // is restored in finally because the cell object is handed back to the caller.
      boolean saveSelected = cell.selected;
      try
      {
        if (isTransferable(cell)) cell.selected = false;
        super.paintCell(g, cell);
      }
      finally
      {
        cell.selected = saveSelected;
      }
    }
  }

//////////////////////////////////////////////////////////////////////////
//  TransferState
//////////////////////////////////////////////////////////////////////////

  public static class TransferState
          extends BTable.TableSupport
  {
    private BSedonaEnvManager mgr;
    /**
     * A HashSet using EnvNode's name-based equality, so two nodes with the same display name share
     * one entry.
     */
    private Set marked;
    public boolean isEmpty() { return marked.isEmpty(); }
    public void toggleMark(EnvNode node)
    {
      // Only transferable nodes can be toggled; the remove result decides the direction, adding
      // the node when it was not present.
      if (!node.isTransferable()) return;
      if (!marked.remove(node)) marked.add(node);
      markChanged();
    }
    public void mark(EnvNode node)
    {
      // traverse down to leaf
      if (!node.isTransferable())
      {
        // A directory is marked by recursing into its visible children; only transferable nodes
        // enter the set.
        int n = node.getChildCount();
        for(int i=0; i<n; i++)
          mark((EnvNode)node.getChild(i));
        return;
      }

      // markChanged runs only when the set actually grows, avoiding needless refreshes.
      if (marked.add(node))
        markChanged();
    }
    public void unmark(EnvNode node)
    {
      // traverse down to leaf
      if (!node.isTransferable())
      {
        // Mirrors mark: recursion through visible children, with a refresh only when a node was
        // really removed.
        int n = node.getChildCount();
        for(int i=0; i<n; i++)
          unmark((EnvNode)node.getChild(i));
        return;
      }

      if (marked.remove(node))
        markChanged();
    }
    public void clearMark()
    {
      // Clearing an empty set triggers no refresh.
      if (!isEmpty())
      {
        marked.clear();
        markChanged();
      }
    }
    public boolean isMarked(EnvNode node)
    {
      return marked.contains(node);
    }

    public EnvNode[] getMarkedNodes()
    {
      // Array order follows HashSet iteration, not display order.
      return (EnvNode[])marked.toArray(new EnvNode[marked.size()]);
    }

    private final void markChanged()
    {
      ((BEnvTable)this.getTable()).updateCommands();
      // After commands are updated, the table model is refreshed so icons and rows repaint.
      getModel().updateTable();
    }
    private final void init()
    {
      marked = new HashSet();
    }
    public TransferState(BSedonaEnvManager mgr)
    {
      init();
      this.mgr = mgr;
    }
  }

//////////////////////////////////////////////////////////////////////////
//  ReloadSet
//////////////////////////////////////////////////////////////////////////

  static class ReloadSet
  {
    /**
     * Holds paths relative to Sedona home; null means every path needs reloading.
     */
    final TreeSet set;
    public static ReloadSet reloadAll() { return new ReloadSet(null); }
    public boolean needsReload(FilePath path)
    {
      boolean result = false;
      // A null set accepts every path; otherwise only exact members match.
      if ( (set == null) || (set.contains(path)) )
        result = true;
      return result;
    }
    public ReloadSet(TransferItem[] tItems)
    {
      if (tItems != null)
      {
        this.set = new TreeSet();
        for(int i=0; i<tItems.length; i++)
        {
          // Each item adds its own path and every ancestor, walking up until getParent returns
          // null. For kits/net/net-1.0.kit the set gains that path, kits/net and kits, so the
          // reload descends from the kits root to the changed folder.
          FilePath path = tItems[i].sedonaHomeRelPath;
          while ( true )
          {
            set.add(path);
            path = path.getParent();
            if (path == null) break;
          }
        }
      }
      else
        this.set = null;
    }
  }

//////////////////////////////////////////////////////////////////////////
//  TransferItem
//////////////////////////////////////////////////////////////////////////

  public static class TransferItem
          implements Comparable
  {
    public BIFile file;
    public FilePath sedonaHomeRelPath;
    /**
     * Items order by the body of their relative path.
     */
    public int compareTo(Object obj)
    {
      TransferItem other = (TransferItem)obj;
      return this.sedonaHomeRelPath.getBody().compareTo(other.sedonaHomeRelPath.getBody());
    }
    /**
     * Hashing uses the full file path text while equality delegates to the file's equals.
     */
    public int hashCode() { return this.file.getFilePath().toString().hashCode(); }
    public boolean equals(Object obj)
    {
      if (this == obj) return true;
      if (obj == null || getClass() != obj.getClass()) return false;
      TransferItem item = (TransferItem)obj;
      return file.equals(item.file);
    }
    /**
     * Shows the file name and relative path, as in "net-1.0.kit: kits/net/net-1.0.kit".
     */
    public String toString() { return file.getFileName() + ": " + sedonaHomeRelPath; }
    public TransferItem(BIFile file, FilePath sedonaHomeRelPath)
    {
      this.file = file;
      this.sedonaHomeRelPath = sedonaHomeRelPath;
    }
  }
}
