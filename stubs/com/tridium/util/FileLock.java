// Stand-in for the host's com.tridium.util.FileLock: an exclusive lock on a local file (an OS file lock); check fails while another holder has one.
package com.tridium.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;

public class FileLock
{
  /** Takes the lock; FileLockException when another holder has it. */
  public FileLock(File file)
    throws IOException
  {
    this.file = file;
    raf = new RandomAccessFile(file, "rw");
    try { lock = raf.getChannel().tryLock(); }
    catch (OverlappingFileLockException e) { lock = null; }
    if (lock == null) { raf.close(); throw new FileLockException("File is locked: " + file); }
  }

  public void release()
    throws IOException
  {
    lock.release();
    raf.close();
  }

  /** Throws FileLockException while a lock is held on the file (by this process or another). */
  public static void check(File file)
    throws IOException
  {
    if (!file.isFile()) return;
    FileInputStream in = new FileInputStream(file);
    try
    {
      FileChannel ch = in.getChannel();
      java.nio.channels.FileLock probe;
      try { probe = ch.tryLock(0L, Long.MAX_VALUE, true); }
      catch (OverlappingFileLockException e) { probe = null; }
      if (probe == null) throw new FileLockException("File is locked: " + file);
      probe.release();
    }
    finally { in.close(); }
  }

  public String toString() { return "FileLock " + file; }

  private final File file;
  private final RandomAccessFile raf;
  private java.nio.channels.FileLock lock;
}
