// Stand-in for the host's javax.baja.util.LexiconText: a lexicon key of a module, looked up when shown.
package javax.baja.util;

import javax.baja.sys.Context;
import javax.baja.sys.Type;

public final class LexiconText
{
  public static LexiconText make(String module, String key) { return new LexiconText(module, key); }

  public static LexiconText make(Type type, String key) { return make(type.getModule().getModuleName(), key); }

  private LexiconText(String module, String key) { this.module = module; this.key = key; }

  public String getText() { return Lexicon.make(module).getText(key); }

  public String getText(Context cx) { return getText(); }

  public String toString() { return getText(); }

  private final String module;
  private final String key;
}
