// Stand-in for the host's com.tridium.workbench.auth.BHostCnxHandler: the content of an "open host" dialog: a host ord editor, a port and credentials; it gives the ord to open and the realm the credentials are for.
package com.tridium.workbench.auth;

import com.tridium.workbench.ord.BHostOrdFE;

import javax.baja.naming.BOrd;
import javax.baja.security.AuthenticationException;
import javax.baja.security.BICredentials;
import javax.baja.sys.BObject;
import javax.baja.ui.BWidget;
import javax.baja.util.Lexicon;

public abstract class BHostCnxHandler
  extends BWidget
{
  protected BHostCnxHandler(String scheme, int defaultPort, BHostOrdFE ordFE, BICredentials credentials, Lexicon lex, String key)
  {
    this.scheme = scheme;
    this.defaultPort = defaultPort;
    this.port = defaultPort;
    this.ordFE = ordFE;
    this.credentials = credentials;
    this.title = lex.getText(key);
    setContent(ordFE);
  }

  /** The host ord, then the scheme's query: "ip:host|sox:" (the port only when not the default). */
  protected String addressToOrd() { return hostOrd + "|" + scheme + ":" + (port == defaultPort ? "" : String.valueOf(port)); }

  public BOrd toHyperlink() { return BOrd.make(addressToOrd()); }

  public String toAuthenticationRealm() { return addressToOrd(); }

  public BICredentials getCredentials() { return credentials; }
  public void setCredentials(BICredentials c) { credentials = c; }
  public String getTitle() { return title; }

  public abstract void doSaveCnx();
  public abstract void doClearCnx();

  /** What the dialog's OK does: resolve the ord; when a realm asks for credentials, hand it these and resolve once more. */
  public BObject open()
  {
    doSaveCnx();
    BOrd ord = toHyperlink();
    try { return ord.get(); }
    catch (AuthenticationException e)
    {
      if (e.getRealm() == null || credentials == null) throw e;
      e.getRealm().setCredentials(credentials);
      return ord.get();
    }
  }

  public BOrd hostOrd = BOrd.NULL;
  public int port;
  public final int defaultPort;
  public final BHostOrdFE ordFE;
  protected final String scheme;
  private BICredentials credentials;
  private final String title;
}
