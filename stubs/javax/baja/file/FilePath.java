// Stand-in for the host's javax.baja.file.FilePath: the "file:" query; a body of names split by '/', with a root mark ('/', '^' or '!').
package javax.baja.file;

import java.util.ArrayList;

import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdQueryList;

public class FilePath
  implements OrdQuery, Comparable
{
  public FilePath(String body) { this.body = body; }

  public String getBody() { return body; }

  /** "/", "^", "!" or "" (relative): what the names start from. */
  public String getRoot() { return body.startsWith("/") ? "/" : body.startsWith("^") ? "^" : body.startsWith("!") ? "!" : ""; }

  public String[] getNames()
  {
    ArrayList r = new ArrayList();
    String[] p = body.substring(getRoot().length()).split("/");
    for (int i=0; i<p.length; ++i) if (p[i].length() > 0) r.add(p[i]);
    return (String[])r.toArray(new String[r.size()]);
  }

  public String getName() { String[] n = getNames(); return n.length == 0 ? null : n[n.length-1]; }

  /** The path less its last name; null at the top. */
  public FilePath getParent()
  {
    String[] n = getNames();
    if (n.length == 0) return null;
    StringBuffer s = new StringBuffer(getRoot());
    for (int i=0; i<n.length-1; ++i) s.append(i == 0 ? "" : "/").append(n[i]);
    return new FilePath(s.toString());
  }

  /** The names of a relative path appended to this one; an absolute path replaces it. */
  public FilePath merge(FilePath p)
  {
    if (p.getRoot().length() > 0) return p;
    String b = body.length() == 0 || body.endsWith("/") || body.equals(getRoot()) ? body : body + "/";
    return new FilePath(b + p.body);
  }

  public FilePath merge(String s) { return merge(new FilePath(s)); }

  public boolean isHost() { return false; }
  public boolean isSession() { return false; }
  public void normalize(OrdQueryList list, int index) {}
  public String getScheme() { return "file"; }

  public int compareTo(Object o) { return body.compareTo(((FilePath)o).body); }
  public boolean equals(Object o) { return o instanceof FilePath && ((FilePath)o).body.equals(body); }
  public int hashCode() { return body.hashCode(); }
  public String toString() { return "file:" + body; }

  private final String body;
}
