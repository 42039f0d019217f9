// Stand-in for the host's transfer progress listener: told each status line of a running transfer.
package com.tridium.sys.transfer;

public interface TransferListener
{
  public void updateStatus(String msg);
}
