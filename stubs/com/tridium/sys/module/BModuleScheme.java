// Stand-in for the host's "module:" ord scheme: module://<module>/<path> is the file <path> of that module's resources (here: on the class path); read only.
package com.tridium.sys.module;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.baja.file.BDataFile;
import javax.baja.file.BFileSpace;
import javax.baja.file.BIFileStore;
import javax.baja.file.FilePath;
import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BAbsTime;

public class BModuleScheme
  extends BOrdScheme
{
  public static final BModuleScheme INSTANCE = new BModuleScheme();

  private BModuleScheme() { super("module"); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    String body = query.getBody();
    String path = body.startsWith("//") ? body.substring(body.indexOf('/', 2) + 1) : body;
    URL url = BModuleScheme.class.getClassLoader().getResource(path);
    if (url == null) throw new UnresolvedException("Not found: module:" + body);
    return new OrdTarget(base, new BDataFile(new Store(url, new FilePath(path))));
  }

  static class Store extends javax.baja.sys.BObject implements BIFileStore
  {
    Store(URL url, FilePath path) { this.url = url; this.path = path; }
    public BFileSpace getFileSpace() { return null; }
    public FilePath getFilePath() { return path; }
    public String getFileName() { String p = path.toString(); return p.substring(p.lastIndexOf('/') + 1); }
    public String getExtension() { String n = getFileName(); return n.indexOf('.') < 0 ? null : n.substring(n.lastIndexOf('.') + 1); }
    public boolean isDirectory() { return false; }
    public boolean isReadonly() { return true; }
    /**
     * Size is always -1 and last-modified always time zero in this stub; the host's module file
     * store reports the file's real length and time.
     */
    public long getSize() { return -1; }
    public BAbsTime getLastModified() { return BAbsTime.make(0); }
    public void setLastModified(BAbsTime t) throws IOException { throw new IOException("readonly"); }
    public InputStream getInputStream() throws IOException { return url.openStream(); }
    public OutputStream getOutputStream() throws IOException { throw new IOException("readonly"); }
    final URL url;
    final FilePath path;
  }
}
