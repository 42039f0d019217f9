/*
 * Builds an offline app over the sys, inet and sox kits in a copied Sedona home, deletes the sox
 * kit file, then loads a KitManagerModel. It checks the model's sorted list, an installed version,
 * the verifier's report and the committed schema. Copying and restoring the home are borrowed from
 * LocalSedonaEnvTest.
 */
package com.tridium.nsedona.kitmgr;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.tridium.nsedona.env.LocalSedonaEnv;
import com.tridium.nsedona.env.LocalSedonaEnvTest;

import sedona.Env;
import sedona.KitPart;
import sedona.Schema;
import sedona.offline.OfflineApp;
import sedona.offline.OfflineComponent;

/** J10 model: an app's kits against a local kit database that lacks the sox kit file. */
public class KitManagerModelTest
{
  LocalSedonaEnvTest home = new LocalSedonaEnvTest();

  @Before
  public void copyHome() throws Exception { home.copyHome(); }

  @After
  public void restoreHome() { home.restoreHome(); }

  @Test
  public void missingKitIsVerifiedAndListed() throws Exception
  {
    Schema schema = Schema.load(new KitPart[] { KitPart.forLocalKit("sys"), KitPart.forLocalKit("inet"), KitPart.forLocalKit("sox") });
    OfflineApp app = new OfflineApp(schema);
    app.add(app, new OfflineComponent(schema.type("sox::SoxService"), "sox"));
    File sox = new File(Env.home, "kits/sox");
    // Removes the first file in kits/sox after the schema has loaded, so only the kit database
    // lacks sox.
    new File(sox, sox.list()[0]).delete();

    KitManagerModel model = new KitManagerModel(app, new LocalSedonaEnv());
    model.load();
    assertEquals(model.size(), model.getSortedKits().length);
    assertEquals("1.0.0", model.getInstalledVersion("sys").toString());

    ManagerVerifier.VerifyItem[] items = model.verify();
    assertEquals("Missing required kit: sox", items[0].msg);
    // the verifier added sox to the model: the sorted list the kit table reads must follow
    assertEquals(model.size(), model.getSortedKits().length);

    Schema committed = model.commitSchema();
    assertNotNull(committed.kit("inet"));
    // sox, which has no kit file, is left out of the committed schema, while inet stays.
    assertNull(committed.kit("sox"));
  }
}
