package com.tridium.nsedona.ui.fe;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.baja.naming.BOrd;
import javax.baja.ui.BWidget;

import com.tridium.nsedona.sys.BSedonaComponent;

/** Test helper: a fresh copy of the fe app, its components by slot path, and widgets found in a tree. */
public class FeSupport
{
  /** A new temp copy of /fe/app.sax. */
  public static File copyApp()
    throws Exception
  {
    // A new temp folder per call means the copy target never exists already, so Files.copy does
    // not fail.
    File f = new File(Files.createTempDirectory("fe").toFile(), "app.sax");
    InputStream in = FeSupport.class.getResourceAsStream("/fe/app.sax");
    try { Files.copy(in, f.toPath()); } finally { in.close(); }
    return f;
  }

  /** The component at that slot path of the app file, as the host resolves it. */
  public static BSedonaComponent comp(File app, String path)
  {
    BSedonaComponent c = (BSedonaComponent)BOrd.make("file:" + app.getAbsolutePath() + "|sax:|slot:/" + path).get();
    // The lease keeps the component loaded while the caller reads and sets its slots.
    c.lease();
    return c;
  }

  /** The widgets of that class under w (w included), in tree order. */
  public static ArrayList find(BWidget w, Class cls)
  {
    ArrayList r = new ArrayList();
    // w is checked before its children, so the list is in pre-order.
    if (cls.isInstance(w)) r.add(w);
    BWidget[] kids = w.getChildWidgets();
    for (int i=0; i<kids.length; ++i) r.addAll(find(kids[i], cls));
    return r;
  }

  /**
   * Throws IndexOutOfBoundsException when no widget of that class is found.
   */
  public static Object first(BWidget w, Class cls) { return find(w, cls).get(0); }
}
