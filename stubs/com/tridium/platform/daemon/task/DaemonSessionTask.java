// Stand-in for the host's com.tridium.platform.daemon.task.DaemonSessionTask: a titled piece of work on a platform connection whose message listeners show.
package com.tridium.platform.daemon.task;

import javax.baja.util.Lexicon;

public class DaemonSessionTask
{
  /** Title and message are lexicon keys (a key the lexicon lacks shows as itself). */
  public DaemonSessionTask(Lexicon lex, String titleKey, String msgKey)
  {
    this.title = lex == null ? titleKey : lex.getText(titleKey);
    this.message = lex == null ? msgKey : lex.getText(msgKey);
  }

  public String getTitle() { return title; }
  public String getMessage() { return message; }
  public void setMessage(String message) { this.message = message; }
  public String toString() { return title + ": " + message; }

  private final String title;
  private String message;
}
