// Stand-in for the host's javax.baja.ui.file.BFileChooser: a file dialog; show() returns the next ord a run or test queued (else null, as if cancelled).
package javax.baja.ui.file;

import java.util.ArrayList;
import java.util.LinkedList;

import javax.baja.file.IFileFilter;
import javax.baja.naming.BOrd;
import javax.baja.ui.BWidget;

public class BFileChooser
  extends BWidget
{
  public static BFileChooser makeOpen(BWidget owner) { return new BFileChooser(); }
  public void addFilter(IFileFilter f) { filters.add(f); }
  public BOrd show() { return choose(); }

  /** Stand-in helper: queue the ord the next chooser returns. */
  public static synchronized void queue(BOrd ord) { answers.add(ord); }
  static synchronized BOrd choose() { return answers.isEmpty() ? null : (BOrd)answers.removeFirst(); }

  private static final LinkedList answers = new LinkedList();
  private final ArrayList filters = new ArrayList();
}
