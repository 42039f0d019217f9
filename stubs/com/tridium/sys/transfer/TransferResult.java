// Stand-in for the host's com.tridium.sys.transfer.TransferResult: what a transfer did, and its undo.
package com.tridium.sys.transfer;

public abstract class TransferResult
{
  public abstract void undo() throws Exception;
}
