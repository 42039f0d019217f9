// Stand-in for the host's javax.baja.util.Lexicon: a module's localized texts, read from <module>.lexicon (key=value) on the class path; a missing key gives the key itself.
package javax.baja.util;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Properties;

import javax.baja.sys.Type;

public final class Lexicon
{
  public static Lexicon make(Class cls) { return make(javax.baja.sys.Sys.loadType(cls).getModule().getModuleName()); }

  public static Lexicon make(Type type) { return make(type.getModule().getModuleName()); }

  public static synchronized Lexicon make(String module)
  {
    Lexicon lex = (Lexicon)cache.get(module);
    if (lex == null) cache.put(module, lex = new Lexicon(module));
    return lex;
  }

  private Lexicon(String module)
  {
    this.module = module;
    try
    {
      InputStream in = Lexicon.class.getClassLoader().getResourceAsStream(module + ".lexicon");
      if (in != null) { try { props.load(in); } finally { in.close(); } }
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot read " + module + ".lexicon", e);
    }
  }

  public String getModuleName() { return module; }

  public String get(String key) { return props.getProperty(key); }

  public String get(String key, String def) { return props.getProperty(key, def); }

  public String getText(String key) { return props.getProperty(key, key); }

  /** The text with {0}, {1}... replaced by the arguments. */
  public String getText(String key, Object[] args)
  {
    String text = getText(key);
    return args == null ? text : MessageFormat.format(text.replace("'", "''"), args);
  }

  public String getText(String key, Object arg) { return getText(key, new Object[] { arg }); }

  public String toString() { return module; }

  private static final HashMap cache = new HashMap();
  private final String module;
  private final Properties props = new Properties();
}
