// Stand-in for the host's javax.baja.file.BAbstractFile: a file object over its store, a navigation node of its file space.
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.baja.naming.BHost;
import javax.baja.naming.BISession;
import javax.baja.naming.BLocalHost;
import javax.baja.naming.BOrd;
import javax.baja.nav.BINavNode;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

/**
 * Forwards each file query to its store, and builds its ords, navigation parent and children from
 * its file space and path; children come in the order the space's getChildren returns.
 */
public abstract class BAbstractFile
  extends BObject
  implements BIFile, BINavNode
{
  protected BAbstractFile() {}
  protected BAbstractFile(BIFileStore store) { this.store = store; }

  public BIFileStore getStore() { return store; }
  public BFileSpace getFileSpace() { return store.getFileSpace(); }
  public FilePath getFilePath() { return store.getFilePath(); }
  public String getFileName() { return store.getFileName(); }
  public String getExtension() { return store.getExtension(); }
  public boolean isDirectory() { return store.isDirectory(); }
  public boolean isReadonly() { return store.isReadonly(); }
  public long getSize() { return store.getSize(); }
  public BAbsTime getLastModified() { return store.getLastModified(); }
  public void setLastModified(BAbsTime t) throws IOException { store.setLastModified(t); }
  public InputStream getInputStream() throws IOException { return store.getInputStream(); }
  public OutputStream getOutputStream() throws IOException { return store.getOutputStream(); }
  public void delete() throws IOException { getFileSpace().delete(getFilePath()); }

  public BOrd getAbsoluteOrd() { return BOrd.make(getFileSpace().getAbsoluteOrd(), getFilePath()); }
  public BOrd getOrdInHost() { return BOrd.make(getFilePath()); }
  public BOrd getOrdInSession() { return BOrd.make(getFilePath()); }
  public BHost getHost() { return getFileSpace() instanceof BFileSystem ? BLocalHost.INSTANCE : null; }
  public BISession getSession() { return null; }

  public String getNavName() { return getFileName(); }
  public String getNavDisplayName(Context cx) { return getFileName(); }
  public BINavNode getNavParent() { FilePath p = getFilePath().getParent(); return p == null ? null : (BINavNode)getFileSpace().findFile(p); }
  public boolean hasNavChildren() { return isDirectory(); }
  public BINavNode getNavChild(String name) { return (BINavNode)getFileSpace().findFile(getFilePath().merge(name)); }
  public BINavNode[] getNavChildren()
  {
    BIFile[] kids = getFileSpace().getChildren(this);
    BINavNode[] r = new BINavNode[kids.length];
    System.arraycopy(kids, 0, r, 0, kids.length);
    return r;
  }
  public BOrd getNavOrd() { return getAbsoluteOrd(); }
  public BIcon getNavIcon() { return getIcon(); }

  public String toString() { return String.valueOf(getFilePath()); }

  private BIFileStore store;
}
