/*
 * Drives the New App tool through its wizard inside a workbench shell. start invokes the tool,
 * takes the wizard it opened, queues a folder for the file chooser, presses Browse and types the
 * app name. finishWritesApp goes through the password and platform steps, finishes, and decodes
 * the written .sax to check the service tree, the sox port and the admin credential.
 * existingTargetAsksBeforeOverwrite checks that answering NO to the overwrite question keeps the
 * wizard on step 0.
 */
package com.tridium.nsedona.ui.tools;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.MessageDigest;

import javax.baja.naming.BOrd;
import javax.baja.sys.Sys;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.file.BFileChooser;
import javax.baja.ui.wizard.BWizard;

import org.junit.Test;

import com.tridium.workbench.shell.BNiagaraWbShell;

import sedona.Buf;
import sedona.offline.OfflineApp;
import sedona.offline.OfflineComponent;

/** J19: the New App tool's wizard writes a .sax with platform, users, sox and admin. */
public class NewAppWizardTest
{
  /**
   * Pre-order search for the first button whose command is a NewAppWizard.Browse; it returns null
   * when there is none.
   */
  static BButton browseButton(BWidget w)
  {
    if (w instanceof BButton && ((BButton)w).getCommand() instanceof NewAppWizard.Browse) return (BButton)w;
    BWidget[] kids = w.getChildWidgets();
    for (int i=0; i<kids.length; ++i) { BButton b = browseButton(kids[i]); if (b != null) return b; }
    return null;
  }

  /** Opens the wizard from the tool and fills step 0 with a folder chosen through Browse. */
  static BWizard start(BNiagaraWbShell shell, File dir, String name) throws Exception
  {
    ((BNewAppTool)Sys.getType("nsedona:NewAppTool").getInstance()).invoke(shell);
    // The wizard is read from BWizard.lastOpened, so invoke must open it before returning.
    BWizard w = BWizard.lastOpened;
    NewAppWizard m = (NewAppWizard)w.getModel();
    // The ord is queued before Browse is pressed, so the chooser that press opens returns this
    // folder.
    BFileChooser.queue(BOrd.make("local:|file:" + dir.getAbsolutePath()));
    browseButton(w).press();
    m.appNameField.type(name);
    return w;
  }

  @Test
  public void finishWritesApp() throws Exception
  {
    File dir = Files.createTempDirectory("apps").toFile();
    BNiagaraWbShell shell = new BNiagaraWbShell();
    BWizard w = start(shell, dir, "app1");
    NewAppWizard m = (NewAppWizard)w.getModel();
    w.next();
    // Both password fields hold the same value, so the step can pass.
    m.adminPass0.getField().type("pw");
    m.adminPass1.getField().type("pw");
    w.next();
    // The platform drop-down defaults to the local platform type.
    assertEquals("plat::LocalPlatform", m.platDD.getSelectedItem().toString());
    m.deviceNameField.type("dev1");
    w.finish();
    assertFalse(w.isOpen());
    // On finish the shell receives a hyperlink to the root slot of the new file.
    assertEquals("local:|file:" + dir.getAbsolutePath() + "/app1.sax|sax:|slot:/", shell.hyperlinks.get(0).toString());

    FileInputStream in = new FileInputStream(new File(dir, "app1.sax"));
    OfflineApp app = OfflineApp.decodeAppXml("app1.sax", in);
    in.close();
    // The expected layout is one top child named service whose first child is the platform, whose
    // second child holds the admin user, and whose third child has a port slot of 1876.
    OfflineComponent svc = app.children()[0];
    assertEquals("service", svc.name());
    assertEquals("plat::LocalPlatform", svc.children()[0].type.toString());
    assertEquals(1876, ((sedona.Int)svc.children()[2].get(svc.children()[2].type.slot("port"))).val);
    OfflineComponent admin = svc.children()[1].children()[0];
    // The cred slot is expected to hold the SHA digest of the user name, a colon and the password;
    // the Buf is trimmed before it is compared.
    byte[] dig = MessageDigest.getInstance("SHA").digest("admin:pw".getBytes("UTF-8"));
    assertArrayEquals(dig, ((Buf)admin.get(admin.type.slot("cred"))).trim());
  }

  @Test
  public void existingTargetAsksBeforeOverwrite() throws Exception
  {
    File dir = Files.createTempDirectory("apps").toFile();
    // An empty file with the target name already exists, so the first next() runs into it.
    new File(dir, "app2.sax").createNewFile();
    BDialog.clear();
    // NO is queued as the answer to the overwrite question that next() raises.
    BDialog.queue(BDialog.NO);
    BWizard w = start(new BNiagaraWbShell(), dir, "app2");
    w.next();
    // Because the answer was NO, next() leaves the wizard on step 0.
    assertEquals(0, ((NewAppWizard)w.getModel()).currentStep);
    assertTrue(BDialog.shown.toString(), BDialog.shown.toString().contains("app2.sax exists"));
  }
}
