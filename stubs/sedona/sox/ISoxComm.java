// Stand-in for the device framework's sedona.sox.ISoxComm: the file transfer side of a SOX connection.
package sedona.sox;

import java.util.Properties;

public interface ISoxComm
{
  public Properties getFile(String uri, SoxFile file, Properties headers, TransferListener listener)
    throws Exception;

  public Properties putFile(String uri, SoxFile file, Properties headers, TransferListener listener)
    throws Exception;

  public void renameFile(String from, String to)
    throws Exception;

  /**
   * Told how many bytes of a transfer are done.
   */
  public static interface TransferListener
  {
    public void progress(int transferred, int total);
  }
}
