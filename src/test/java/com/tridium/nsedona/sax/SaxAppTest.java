/*
 * Writes small app files to a temporary folder and opens them through a local|file|sax|slot ord,
 * which yields BSedonaComponent objects in a BSaxSpace that holds the file. The tests read values
 * and links and edit slots, children, links and order, then save and reopen. They also copy, move
 * and delete with undo through the transfer API, and check load failures, file locks and saving
 * under a changed schema. kid leases each component before reading a child, as a view would.
 */
package com.tridium.nsedona.sax;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLink;
import javax.baja.sys.BLong;
import javax.baja.sys.BValue;
import javax.baja.sys.CopyHints;
import javax.baja.sys.Property;
import javax.baja.space.Mark;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.tridium.nsedona.sys.BSedonaComponent;
import com.tridium.nsedona.SedonaDeleteOp;
import com.tridium.sys.transfer.CompToComp;
import com.tridium.sys.transfer.DeleteOp;
import com.tridium.sys.transfer.TransferResult;
import com.tridium.util.FileLock;
import com.tridium.util.FileLockException;

import sedona.Env;
import sedona.KitPart;
import sedona.Schema;
import sedona.offline.OfflineApp;
import sedona.offline.OfflineComponent;

/** J2-J4: app files opened through the sax ord scheme, edited, saved, copied, moved and deleted. */
public class SaxAppTest
{
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Two folders, f and g; f holds a (set 5) and b, with a link from a's out to b's set, and ids 1
   * to 4 are what links and lookups refer to.
   */
  static final String SAX =
    "<sedonaApp><schema><kit name='sys'/><kit name='pricomp'/></schema><app><prop name='appName' val='t'/>" +
    "<comp name='f' id='1' type='sys::Folder'>" +
    "<comp name='a' id='2' type='pricomp::SetIntOverride'><prop name='set' val='5'/></comp>" +
    "<comp name='b' id='3' type='pricomp::SetIntOverride'/></comp>" +
    "<comp name='g' id='4' type='sys::Folder'/></app>" +
    "<links><link from='2.out' to='3.set'/></links></sedonaApp>";

  File write(String name, String text) throws Exception
  {
    File f = tmp.newFile(name);
    FileOutputStream out = new FileOutputStream(f);
    out.write(text.getBytes("UTF-8"));
    out.close();
    return f;
  }

  static BSedonaComponent open(File f, String slot)
  {
    // Backslashes become slashes so that a Windows path forms a valid ord.
    return (BSedonaComponent)BOrd.make("local:|file:" + f.getAbsolutePath().replace('\\', '/') + "|sax:|slot:" + slot).get();
  }

  /** A child, leased as a view leases what it shows. */
  static BSedonaComponent kid(BComponent c, String name)
  {
    // Both the parent and the child are leased, so the caller reads the child's slots and links as
    // a view showing it would.
    c.lease();
    BSedonaComponent k = (BSedonaComponent)c.get(name);
    if (k != null) k.lease();
    return k;
  }

  @Test
  public void openSaxAndSab() throws Exception
  {
    File sax = write("app.sax", SAX);
    BSedonaComponent root = open(sax, "/");
    BSaxSpace space = (BSaxSpace)root.getComponentSpace();
    assertEquals("sys::App", root.s().type.qname);
    BSedonaComponent a = (BSedonaComponent)BOrd.make("slot:/f/a").get(space);
    assertEquals(5L, ((BLong)a.get("set")).getLong());
    BLink[] links = kid(kid(root, "f"), "b").getLinks();
    assertEquals(1, links.length);
    assertEquals("out", links[0].getSourceSlotName());
    assertEquals("set", links[0].getTargetSlotName());
    // Opening the same file a second time returns the same space, not a new one.
    assertSame(space, open(sax, "/").getComponentSpace());
    // a link between components of four-digit ids
    String big = SAX.replace("id='2'", "id='2500'").replace("id='3'", "id='2501'").replace("'2.out' to='3.set'", "'2500.out' to='2501.set'");
    assertEquals(1, open(write("big.sax", big), "/f/b").getLinks().length);

    File sab = tmp.newFile("app.sab");
    // Converts the sax to a sab so the same checks run on the binary format.
    OfflineApp.decodeAppXml("app.sax", new FileInputStream(sax)).encodeAppBinary(sab);
    BSedonaComponent ba = open(sab, "/f/a");
    assertEquals(5L, ((BLong)ba.get("set")).getLong());
    ba.set(ba.getProperty("set"), BLong.make(9), null);
    BSaxFile bfile = ((BSaxSpace)ba.getComponentSpace()).getSaxFile();
    bfile.save();
    bfile.close();
    // lookup(2) finds a by its id in the saved binary.
    OfflineComponent saved = OfflineApp.decodeAppBinary(new FileInputStream(sab)).lookup(2);
    assertEquals(9L, saved.getLong(saved.type.slot("set")));
  }

  @Test
  public void editSaveReopenClose() throws Exception
  {
    File sax = write("app.sax", SAX);
    BSedonaComponent root = open(sax, "/");
    BSaxSpace space = (BSaxSpace)root.getComponentSpace();
    BSaxFile file = space.getSaxFile();
    BSedonaComponent f = kid(root, "f"), a = kid(f, "a"), b = kid(f, "b");
    a.set(a.getProperty("set"), BLong.make(7), null);
    f.add("c", new BSedonaComponent(space.newInstance("pricomp::SetIntOverride")), null);
    BSedonaComponent c = kid(f, "c");
    // The link from a.out to c.set is stored on c, its target.
    c.add(null, c.makeLink(a, a.getSlot("out"), c.getSlot("set"), null), null);
    b.remove(b.getLinks()[0].getPropertyInParent(), null);
    root.remove(root.getProperty("g"), null);
    f.rename(f.getProperty("b"), "bb", null);
    // A link into f's meta slot leaves f with exactly one link.
    f.add(null, f.makeLink(a, a.getSlot("out"), f.getSlot("meta"), null), null);
    // The new order is c, a, bb, and the reopen below must preserve it.
    f.reorder(new Property[] { f.getProperty("c"), f.getProperty("a"), f.getProperty("bb") }, null);
    assertEquals(3, f.getChildComponents().length);
    assertSame(c, f.getChildComponents()[0]);
    assertEquals(1, f.getLinks().length);
    assertTrue(file.isModified());
    file.save();
    assertFalse(file.isModified());
    file.close();
    assertFalse(file.isOpen());
    // FileLock.check is expected not to throw once close has run.
    FileLock.check(sax);

    BSedonaComponent root2 = open(sax, "/");
    // After close, a new open builds a new space.
    assertNotSame(space, root2.getComponentSpace());
    assertNull(kid(root2, "g"));
    BSedonaComponent f2 = kid(root2, "f");
    BComponent[] kids = f2.getChildComponents();
    assertEquals("c", kids[0].getName());
    assertEquals("a", kids[1].getName());
    assertEquals("bb", kids[2].getName());
    assertEquals(1, f2.getLinks().length);
    // kids[1] is a, which kept the value 7 it was given before the save.
    assertEquals(7L, ((BLong)kids[1].get("set")).getLong());
    // bb's link was removed before saving, so none comes back.
    assertEquals(0, ((BComponent)kids[2]).getLinks().length);
    BLink[] links = kids[0].getLinks();
    assertEquals(1, links.length);
    assertSame(kids[1], links[0].getSourceComponent());

    // a rename of a child whose own slots were never loaded reaches its parent
    f2.rename(f2.getProperty("bb"), "b", null);
    assertNull(f2.getProperty("bb"));
    assertSame(kids[2], f2.get("b"));
  }

  @Test
  public void copyMoveDelete() throws Exception
  {
    // b is renamed longnam; a copy into the same folder then gets the unique name longna1.
    File sax = write("app.sax", SAX.replace("'b'", "'longnam'"));
    BSedonaComponent root = open(sax, "/");
    BSaxSpace space = (BSaxSpace)root.getComponentSpace();
    BSedonaComponent f = kid(root, "f"), a = kid(f, "a"), b = kid(f, "longnam"), g = kid(root, "g");

    // handles asked for twice (fw 103) name different components
    Object[] h = (Object[])space.fw(103, Integer.valueOf(1), null, null, null);
    // Two calls with the same argument must return unequal handles.
    assertFalse(h[0].equals(((Object[])space.fw(103, Integer.valueOf(1), null, null, null))[0]));

    // paste of a newCopy (CopyUtil) and copies in the space (fw 113) with unique names
    g.add("x", BValue.newCopy(new BValue[] { a }, new CopyHints())[0], null);
    assertEquals(5L, ((BLong)kid(g, "x").get("set")).getLong());
    // Copies all of f into g, then copies longnam into f beside itself.
    CompToComp.transfer(CompToComp.COPY, new Mark(f), g, null, null);
    CompToComp.transfer(CompToComp.COPY, new Mark(b), f, null, null);
    assertNotNull(kid(f, "longna1"));
    BSedonaComponent f2 = kid(g, "f");
    assertEquals(5L, ((BLong)kid(f2, "a").get("set")).getLong());
    // Inside the copied tree the link points at the copied a, not the original.
    assertSame(kid(f2, "a"), kid(f2, "longnam").getLinks()[0].getSourceComponent());

    // move (fw 114) keeps the link to the component left behind
    TransferResult r = CompToComp.transfer(CompToComp.MOVE, new Mark(a), g, null, null);
    assertNull(f.get("a"));
    // The b left behind now reads its link from a at its new place.
    assertSame(kid(g, "a"), b.getLinks()[0].getSourceComponent());
    r.undo();
    assertNull(g.get("a"));
    // The undo puts a back under f, and the link follows it back.
    assertSame(kid(f, "a"), b.getLinks()[0].getSourceComponent());

    // delete (fw 112) and undo, with links into and out of the deleted tree
    BSedonaComponent x = kid(g, "x"), fa = kid(f2, "a"), b1 = kid(f, "longna1");
    a = kid(f, "a");   // the wrapper after the move's undo
    x.add(null, x.makeLink(a, a.getSlot("out"), x.getSlot("set"), null), null);
    b1.add(null, b1.makeLink(fa, fa.getSlot("out"), b1.getSlot("set"), null), null);
    // DeleteOp.make returns the Sedona-specific operation for a Sedona mark.
    DeleteOp op = DeleteOp.make(new Mark(g), null);
    assertTrue(op instanceof SedonaDeleteOp);
    op.delete();
    assertNull(root.get("g"));
    // undelete must restore g's subtree, its ids and both links crossing its edge: x from the a
    // outside, and longna1 from the a inside g/f.
    op.undelete();
    BSedonaComponent g2 = kid(root, "g"), f3 = kid(g2, "f");
    assertEquals(5L, ((BLong)kid(f3, "a").get("set")).getLong());
    assertSame(kid(f3, "a"), kid(f3, "longnam").getLinks()[0].getSourceComponent());
    // The restored x is again known to the app by its id.
    assertNotNull(space.app.lookup(kid(g2, "x").s().id()));
    assertSame(a, kid(g2, "x").getLinks()[0].getSourceComponent());
    assertSame(kid(f3, "a"), b1.getLinks()[0].getSourceComponent());
    space.getSaxFile().save();
    space.getSaxFile().close();
    // These links also survive a save and a reopen.
    BSedonaComponent root2 = open(sax, "/"), g3 = kid(root2, "g"), f4 = kid(root2, "f");
    assertSame(kid(f4, "a"), kid(g3, "x").getLinks()[0].getSourceComponent());
    BLink[] out = kid(f4, "longna1").getLinks();
    assertEquals(1, out.length);
    assertSame(kid(kid(g3, "f"), "a"), out[0].getSourceComponent());
  }

  @Test
  public void moveRelinksCopiesOfNewIds() throws Exception
  {
    // the moved copies get free ids below their old ones, so the old ids name no component
    File sax = write("app.sax", SAX.replace("id='2'", "id='7'").replace("id='3'", "id='8'").replace("'2.out' to='3.set'", "'7.out' to='8.set'"));
    BSedonaComponent root = open(sax, "/");
    BSedonaComponent f = kid(root, "f"), g = kid(root, "g"), b = kid(f, "b");
    // a is leased before the move, as a view showing it would be.
    kid(f, "a");
    // a link out of the moved tree, then one into it
    CompToComp.transfer(CompToComp.MOVE, new Mark(f.get("a")), g, null, null);
    BSedonaComponent a = kid(g, "a");
    // After the move, b's source is still the same a object.
    assertSame(a, b.getLinks()[0].getSourceComponent());
    TransferResult r = CompToComp.transfer(CompToComp.MOVE, new Mark(b), g, null, null);
    assertSame(a, kid(g, "b").getLinks()[0].getSourceComponent());
    r.undo();
    // Undoing the move of b puts it back under f, still linked from a.
    assertSame(a, kid(f, "b").getLinks()[0].getSourceComponent());
  }

  @Test
  public void openErrors() throws Exception
  {
    File bad = write("bad.sax", "<sedonaApp><schema>");
    File nokit = write("nokit.sax", SAX.replace("<kit name='pricomp'/>", "<kit name='pricomp'/><kit name='nokit'/>"));
    try { open(bad, "/"); fail(); }
    catch (BSaxFile.CannotLoadException e) { assertTrue(e.getMessage().endsWith("bad.sax")); }
    try { open(nokit, "/"); fail(); }
    catch (BSaxFile.CannotLoadException e) { assertTrue(e.getCause().getCause() instanceof Schema.MissingKitManifestException); }

    File sax = write("app.sax", SAX);
    FileLock lock = new FileLock(sax);
    // A lock held elsewhere makes the open fail; after the lock is released the open succeeds.
    try { open(sax, "/"); fail(); }
    catch (FileLockException e) { }
    lock.release();
    assertNotNull(open(sax, "/"));
  }

  @Test
  public void saveUnderNewSchema() throws Exception
  {
    File sax = write("app.sax", SAX);
    BSaxFile file = ((BSaxSpace)open(sax, "/").getComponentSpace()).getSaxFile();
    File home = tmp.newFolder("home");
    // A second home with sys copied as is, and pricomp under a new checksum whose set slot is int
    // instead of long.
    File sys = new File(home, "manifests/sys"), pri = new File(home, "manifests/pricomp");
    sys.mkdirs();
    pri.mkdirs();
    Files.copy(new File(Env.home, "manifests/sys/sys-351582fb.xml").toPath(), new File(sys, "sys-351582fb.xml").toPath());
    String m = new String(Files.readAllBytes(new File(Env.home, "manifests/pricomp/pricomp-be7337c9.xml").toPath()), "UTF-8");
    Files.write(new File(pri, "pricomp-12345678.xml").toPath(), m.replace("be7337c9", "12345678").replace("name=\"set\" type=\"long\"", "name=\"set\" type=\"int\"").getBytes("UTF-8"));
    File old = Env.home;
    // Env.home is global, so it is restored in finally.
    Env.home = home;
    try
    {
      Schema schema = Schema.load(new KitPart[] { new KitPart("sys", 0x351582fb), new KitPart("pricomp", 0x12345678) });
      // With true, the save refuses the changed slot type; with false, it goes ahead.
      try { file.save(schema, true); fail(); }
      catch (IllegalStateException e) { assertTrue(e.getMessage().startsWith("schema mismatch")); }
      file.save(schema, false);
      file.close();
      BSedonaComponent a = open(sax, "/f/a");
      assertEquals("pricomp-12345678", a.s().type.kit.manifest.part());
      // The reopened a uses the new pricomp part, and set comes back as an int of 0 instead of the
      // old long 5.
      assertEquals(0, ((BInteger)a.get("set")).getInt());
    }
    finally { Env.home = old; }
  }
}
