/*
 * Lets the user pick a zip, xml, kit or par file and installs it into the table's Sedona
 * environment, running off the UI thread as an AsyncCommand. doInvokeAsync prompts for the file,
 * then stores the environment and a progress task in fields. It then dispatches by extension to
 * the import helpers, which read those fields. Each helper that takes a BIFile opens its stream
 * and hands it to an InputStream overload that does the install, while a zip is walked entry by
 * entry straight into those overloads. Errors are shown to the user, and the table is reloaded
 * even when the prompt is cancelled.
 */
package com.tridium.nsedona.ui.daemon;

import com.tridium.nsedona.env.SedonaEnv;
import com.tridium.platform.daemon.task.CancelableDaemonSessionTask;
import com.tridium.platform.ui.util.AsyncCommand;
import com.tridium.platform.ui.util.CommandUtil;

import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.baja.file.BIFile;
import javax.baja.file.FileUtil;
import javax.baja.file.IFileFilter;
import javax.baja.naming.BOrd;
import javax.baja.sys.Context;
import javax.baja.ui.file.BFileChooser;
import javax.baja.util.Lexicon;
import javax.baja.util.TextUtil;

import sedona.Buf;
import sedona.util.Version;

final class ImportCommand
  extends AsyncCommand
{

////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

  public ImportCommand(BEnvTable table)
  {
    super(table, lex, "envTable.import");
    this.table = table;
    // mgr receives the taskStarted, taskUpdated and taskFinished calls for the progress task of
    // each run.
    this.mgr   = table.mgr;
  }

////////////////////////////////////////////////////////////////
// AsyncCommand
////////////////////////////////////////////////////////////////

  /**
   * Do the work for this command in separate thread.
   */
  public final void doInvokeAsync()
  {
    try
    {
      BOrd ord = prompt();
      // A null ord ends the run here, but the finally block below still reloads the table.
      if (ord == null) return;

      // env and task must be set before any helper runs, since every import helper reads both
      // fields.
      env = table.getSedonaEnv();
      task = new CancelableDaemonSessionTask(lex, "Import", "Importing...");
      mgr.taskStarted(task);

      // check extension
      BIFile file = (BIFile)ord.get();
      String ext = file.getExtension();
      task.setMessage("Importing " + file);
      mgr.taskUpdated(task);
      // The extension is compared with equals exactly as returned, so only these four strings
      // import; any other file does nothing, though the task is still finished and the table
      // reloaded.
      if (ext.equals("zip"))
        importZip(file);
      else if (ext.equals("xml"))
        importManifest(file);
      else if (ext.equals("kit"))
        importKit(file);
      else if (ext.equals("par"))
        importPar(file);
    }
    catch(Exception e)
    {
      // Any failure, including the first bad entry rethrown by importZip, is reported here; the
      // task is still finished below.
      CommandUtil.error(this, getOwner(), e);
    }
    finally
    {
      if (task != null)
        mgr.taskFinished(task);
      // Cleared so the next run starts without a task, which keeps the null check above correct if
      // that run stops before creating one.
      task = null;
      table.reload();
    }
  }

////////////////////////////////////////////////////////////////
// Zip
////////////////////////////////////////////////////////////////

  private final void importZip(BIFile file)
    throws Exception
  {
    ZipInputStream zip = new ZipInputStream(file.getInputStream());
    Exception error = null;
    try
    {
      ZipEntry entry;
      while( (entry = zip.getNextEntry()) != null )
      {
        try
        {
          // Each entry is read straight from the zip stream, so the handlers must not close it.
          // One bad entry is skipped without stopping the rest; the first failure is reported
          // after them.
          if (entry.getName().endsWith(".xml")) importManifest(zip);
          else if (entry.getName().endsWith(".kit")) importKit(zip, getFilenameFromEntry(entry));
          else if (entry.getName().endsWith(".par")) importPar(zip, getFilenameFromEntry(entry));
        }
        catch(Exception e ) { if (error == null) error = e; }  // skip entry
        finally { zip.closeEntry(); }
      }
      if (error != null) throw error;
    }
    finally
    {
      // Closing the ZipInputStream also closes the stream from file.getInputStream() that it
      // wraps.
      zip.close();
    }
  }

  private final String getFilenameFromEntry(ZipEntry entry)
  {
    // Keeps only the part after the last slash: "kits/foo-1a2b3c4d-1.0.kit" gives
    // "foo-1a2b3c4d-1.0.kit", and a name with no slash gives lastIndexOf -1, so substring(0)
    // returns it whole.
    return entry.getName().substring(entry.getName().lastIndexOf('/') + 1);
  }

////////////////////////////////////////////////////////////////
// Manifest
////////////////////////////////////////////////////////////////

  private final void importManifest(BIFile file)
    throws Exception
  {
    InputStream in = null;
    try
    {
      task.setMessage("Importing " + file.getFileName());
      mgr.taskUpdated(task);
      in = file.getInputStream();
      importManifest(in);
    }
    finally
    {
      if (in != null) in.close();
    }
  }

  /**
   * Reads from the caller's stream and leaves closing it to the caller, which lets importZip pass
   * its shared zip stream.
   */
  private final void importManifest(InputStream in) throws Exception
  {
    env.manifestDb().installManifest(in, false);
  }

////////////////////////////////////////////////////////////////
// Kit
////////////////////////////////////////////////////////////////

  private final void importKit(BIFile file)
    throws Exception
  {
    InputStream in = null;
    try
    {
      task.setMessage("Importing " + file.getFileName());
      mgr.taskUpdated(task);
      in = file.getInputStream();
      importKit(in, file.getFileName());
    }
    finally
    {
      if (in != null) in.close();
    }
  }

  /**
   * The kit name must look like name-checksum-version.ext. For "foo-1a2b3c4d-1.0.kit" this gives
   * name "foo", checksum 0x1a2b3c4d and version "1.0". A name with fewer than three dash parts or
   * no dot throws, which the zip loop reports after the other entries.
   */
  private final void importKit(InputStream in, String filename)
    throws Exception
  {
    String[] parts = TextUtil.split(filename.substring(0, filename.lastIndexOf('.')), '-');
    String name = parts[0];
    // Parsing as a long and then casting lets checksums with the top bit set fit: "ffffffff"
    // parses to 4294967295 and is stored as -1, where Integer.parseInt would reject it.
    int checksum = (int)Long.parseLong(parts[1], 16);
    Version version = new Version(parts[2]);
    env.kitDb().installKit(name, checksum, version, in);
  }

////////////////////////////////////////////////////////////////
// Par
////////////////////////////////////////////////////////////////

  private final void importPar(BIFile file)
    throws Exception
  {
    task.setMessage("Importing " + file.getFileName());
    mgr.taskUpdated(task);
    // The stream is opened before the try, so if opening fails there is nothing to close.
    InputStream in = file.getInputStream();
    try { importPar(in, file.getFileName()); }
    finally { in.close(); }
  }

  private final void importPar(InputStream in, String filename)
    throws Exception
  {
    // The whole par is copied into memory first, so installPar reads its own stream, and whatever
    // it does with that stream leaves the caller's stream, possibly the shared zip, untouched.
    Buf buf = new Buf();
    FileUtil.pipe(in, buf.getOutputStream());
    // Rewinds after the copy so reading starts at the first byte written.
    buf.seek(0);

    env.platformDb().installPar(new ZipInputStream(buf.getInputStream()));
  }

////////////////////////////////////////////////////////////////
// Prompt
////////////////////////////////////////////////////////////////

  private final BOrd prompt()
  {
    BFileChooser chooser = BFileChooser.makeOpen(getOwner());
    chooser.addFilter(new IFileFilter()
      {
        private final void initImportable()
        {
          this.importable = new String[] { "zip", "xml", "kit", "par" };
        }

        public final String getDescription(Context cx)
        {
          return "Importable (*.zip, *.xml, *.kit, *.par)";
        }

        public final boolean accept(BIFile file)
        {
          String ext = file.getExtension();
          for (int i=0; i<importable.length; ++i)
            if (importable[i].equals(ext))
              return true;
          return false;
        }
        private String[] importable;
{
        // Fills importable when the filter is built, before the chooser can call accept.
        initImportable();
}
      });
    // doInvokeAsync stops without importing when this returns null.
    return chooser.show();
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private final BEnvTable table;
  private final BSedonaEnvManager mgr;
  /**
   * env and task are set per run in doInvokeAsync and read by the import helpers, so those helpers
   * may only run inside that method's try block.
   */
  private SedonaEnv env;
  private CancelableDaemonSessionTask task;

private static final Lexicon lex;
static {
 // Uses the BEnvTable lexicon for both the command text and the Import task.
 lex = Lexicon.make(BEnvTable.class);
}
}
