// Stand-in for the host's javax.baja.ui.util.UiLexicon: a module's lexicon for user-interface texts; the host's own is offered both as the field bajaui and the method bajaui().
package javax.baja.ui.util;

import javax.baja.sys.BModule;
import javax.baja.util.Lexicon;

public class UiLexicon
{
  public static final UiLexicon bajaui = new UiLexicon(new BModule("bajaui"));
  public static UiLexicon bajaui() { return bajaui; }

  public UiLexicon(BModule module) { this.module = module; }
  public Lexicon getLexicon() { return module.getLexicon(); }
  public String get(String key) { return getLexicon().get(key); }
  public String getText(String key) { return getLexicon().getText(key); }
  public String getText(String key, Object[] args) { return getLexicon().getText(key, args); }
  public String toString() { return module.toString(); }

  public final BModule module;
}
