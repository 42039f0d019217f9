// Stand-in for the host's javax.baja.ui.BDialog: a modal dialog; it shows nothing, records what it was asked (shown) and returns the next answer a run or test queued, else its default button (OK, else YES, else NO, else CANCEL).
package javax.baja.ui;

import java.util.ArrayList;
import java.util.LinkedList;

import javax.baja.gx.BImage;

public class BDialog
  extends BWidget
{
  public static final int OK = 1, CANCEL = 2, YES = 4, NO = 8;
  public static final int OK_CANCEL = OK | CANCEL, YES_NO = YES | NO, YES_NO_CANCEL = YES | NO | CANCEL;
  public static final String TITLE_CONFIRM = "Confirm", TITLE_ERROR = "Error", TITLE_MESSAGE = "Message", TITLE_WARNING = "Warning";
  public static final BImage ERROR_ICON = BImage.make("module://icons/x32/error.png");
  public static final BImage WARNING_ICON = BImage.make("module://icons/x32/warning.png");
  public static final BImage QUESTION_ICON = BImage.make("module://icons/x32/question.png");
  public static final BImage INFO_ICON = BImage.make("module://icons/x32/info.png");

  /** Stand-in helper: answers a dialog; it may act on the dialog's content (e.g. a pad or a field editor) before it answers. */
  public interface Answer { int answer(String title, Object content, int buttons); }

  /** Stand-in helper: queue the button the next dialog returns. */
  public static synchronized void queue(int button) { answers.add(new Integer(button)); }
  public static synchronized void queue(Answer a) { answers.add(a); }
  public static synchronized void clear() { answers.clear(); shown.clear(); }
  /** Stand-in helper: each dialog shown, as "title: text". */
  public static final ArrayList shown = new ArrayList();

  public static int open(BWidget owner, String title, Object content, int buttons) { return ask(title, content, buttons, null); }
  /**
   * The icon is ignored in this stub, unlike the host's dialog, which draws it beside the content.
   */
  public static int open(BWidget owner, String title, Object content, int buttons, BImage icon) { return ask(title, content, buttons, null); }
  public static int open(BWidget owner, String title, Object content, int buttons, BImage icon, Throwable cause) { return ask(title, content, buttons, cause); }
  public static int open(BWidget owner, String title, Object content, int buttons, BImage icon, Throwable cause, Object details) { return ask(title, content, buttons, cause); }

  public static int confirm(BWidget owner, String msg) { return ask(TITLE_CONFIRM, msg, YES_NO, null); }
  public static int confirm(BWidget owner, String title, String msg) { return ask(title == null ? TITLE_CONFIRM : title, msg, YES_NO, null); }
  public static int confirm(BWidget owner, String title, String msg, int buttons) { return ask(title == null ? TITLE_CONFIRM : title, msg, buttons, null); }

  public static int error(BWidget owner, String msg) { return ask(TITLE_ERROR, msg, OK, null); }
  public static int error(BWidget owner, Throwable e) { return ask(TITLE_ERROR, String.valueOf(e), OK, e); }
  public static int error(BWidget owner, String msg, Throwable e) { return ask(TITLE_ERROR, msg, OK, e); }
  public static int error(BWidget owner, String title, String msg, Throwable e) { return ask(title == null ? TITLE_ERROR : title, msg, OK, e); }
  public static int message(BWidget owner, String msg) { return ask(TITLE_MESSAGE, msg, OK, null); }
  public static int message(BWidget owner, String title, Object content) { return ask(title, content, OK, null); }
  public static int warning(BWidget owner, String msg) { return ask(TITLE_WARNING, msg, OK, null); }
  public static int warning(BWidget owner, String title, String msg) { return ask(title, msg, OK, null); }
  public static int warning(BWidget owner, String title, String msg, Throwable e) { return ask(title, msg, OK, e); }

  private static synchronized int ask(String title, Object content, int buttons, Throwable cause)
  {
    String text = content instanceof BWidget ? ((BWidget)content).toTreeString().trim() : String.valueOf(content);
    shown.add(title + ": " + text);
    System.err.println("[dialog] " + title + ": " + text + (cause == null ? "" : " (" + cause + ")"));
    Object a = answers.isEmpty() ? null : answers.removeFirst();
    if (a instanceof Integer) return ((Integer)a).intValue();
    if (a instanceof Answer) return ((Answer)a).answer(title, content, buttons);
    int[] order = { OK, YES, NO, CANCEL };
    for (int i=0; i<order.length; ++i) if ((buttons & order[i]) != 0) return order[i];
    return OK;
  }

  private static final LinkedList answers = new LinkedList();
}
