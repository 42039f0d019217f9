// Stand-in for the host's javax.baja.sys.LocalizableRuntimeException: an error whose message is a lexicon key of a module.
package javax.baja.sys;

import javax.baja.util.Lexicon;

public class LocalizableRuntimeException
  extends BajaRuntimeException
{
  public LocalizableRuntimeException(String module, String key) { this(module, key, null, null); }
  public LocalizableRuntimeException(String module, String key, Object[] args) { this(module, key, args, null); }

  public LocalizableRuntimeException(String module, String key, Object[] args, Throwable cause)
  {
    super(Lexicon.make(module).getText(key, args), cause);
    this.module = module;
    this.key = key;
  }

  public String getModule() { return module; }
  public String getKey() { return key; }

  private final String module;
  private final String key;
}
