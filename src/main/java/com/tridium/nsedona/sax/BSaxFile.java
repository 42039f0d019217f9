/*
 * Represents a sax file in the file space whose contents open as a BSaxSpace sub-space. doOpen
 * checks the file lock for local files, builds the space, and checks licenses against its schema.
 * It wraps any unexpected failure in CannotLoadException. Saving and closing both delegate to the
 * open space. The nav ord leads through the sax scheme to the space's root slot. The icon switches
 * to the dirty form while the space holds unsaved changes.
 */
package com.tridium.nsedona.sax;

import com.tridium.nsedona.util.NSedonaUtil;
import com.tridium.util.FileLock;
import com.tridium.util.FileLockException;

import java.io.File;

import javax.baja.file.BIFileStore;
import javax.baja.file.BLocalFileStore;
import javax.baja.file.BSubSpaceFile;
import javax.baja.file.types.text.BIXmlFile;
import javax.baja.naming.BOrd;
import javax.baja.space.BSpace;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.BIcon;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import sedona.Schema;

public class BSaxFile
    extends BSubSpaceFile
    implements BIXmlFile
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

/**
 * @return the <code>Type</code> object for the class.
 * @see com.tridium.nsedona.sax.BSaxFile
 */
public Type getType() { return TYPE; }
public static final Type TYPE = Sys.loadType(BSaxFile.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

////////////////////////////////////////////////////////////////
// Icons
////////////////////////////////////////////////////////////////

  private static final BIcon icon      = BIcon.make("module://nsedona/com/tridium/nsedona/ui/icons/saxFile.png");
  private static final BIcon dirtyIcon = BIcon.std("objectFileDirty.png");

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  public BSaxSpace getSaxSpace()
  {
    return (BSaxSpace) getSubSpace();
  }

  public boolean isModified()
  {
    BSaxSpace space = getSaxSpace();
    // No space is open, so there can be no unsaved edits.
    if (space == null)
    {
      return false;
    }
    return space.isModified();
  }

////////////////////////////////////////////////////////////////
// Component
////////////////////////////////////////////////////////////////

  public void checkLock() throws Exception
  {
    // Only a local file store offers a java.io.File to check, so files in any other store skip the
    // lock check.
    if (getStore() instanceof BLocalFileStore)
    {
      BLocalFileStore store = (BLocalFileStore) getStore();
      File file = store.getLocalFile();

      log.trace("Check lock " + file);

      FileLock.check(file);
    }
  }

  protected BSpace doOpen()
  {
    try
    {
      // The lock is checked before the space is built, so a failed check stops the open before any
      // loading happens.
      checkLock();
      BSaxSpace saxSpace = new BSaxSpace(this);
      // Licenses are checked against the schema of the space just built, and an exception here
      // means that space is never returned.
      NSedonaUtil.checkLicenses(saxSpace.getSchema());
      return saxSpace;
    }
    catch (FileLockException e)
    {
      // FileLockException and CannotLoadException are rethrown unchanged. Only other exceptions
      // are wrapped, so that callers get one runtime type that names this file's ord.
      throw e;
    }
    catch (CannotLoadException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new CannotLoadException(e);
    }
  }

  public void save(Schema schema, boolean doImport)
      throws Exception
  {
    // This expects the file to be open already, since it goes straight to the current sub-space.
    getSaxSpace().save(schema, doImport);
  }

  protected void doSave()
      throws Exception
  {
    // Writes back through the open space using its no-argument save.
    getSaxSpace().save();
  }

  public void doClose()
  {
    getSaxSpace().close();
  }

  public BOrd getNavOrd()
  {
    // For a file at ord X, this gives X|sax:|slot:/. BSaxScheme resolves that to the space, and
    // the slot scheme then resolves it to the space's root slot.
    return BOrd.make(getAbsoluteOrd().toString() + "|sax:|slot:/");
  }

  public BIcon getIcon()
  {
    // isModified reports false when no space is open, so an unopened file shows the normal icon.
    return isModified() ? dirtyIcon : icon;
  }

  public void spy(SpyWriter spy)
      throws Exception
  {
    super.spy(spy);
    BSaxSpace space = getSaxSpace();
    // The space section is added only while a space is open.
    if (space != null)
    {
      spy.w("<hr> <b>SaxSpace</b>");
      space.spy(spy);
    }
  }

  /**
   * The class is an inner, non-static class so that its message can read the enclosing file's ord.
   */
  class CannotLoadException
      extends BajaRuntimeException
  {
    public CannotLoadException(Exception cause)
    {
      super("Cannot load sax file: " + BSaxFile.this.getAbsoluteOrd(), cause);
    }
  }

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

  /**
   * Default constructor.
   */
  public BSaxFile()
  {
  }

  /**
   * Binds the file to the store that holds its bytes. doOpen inspects this store to decide whether
   * a lock check applies.
   */
  public BSaxFile(BIFileStore store)
  {
    super(store);
  }


}
