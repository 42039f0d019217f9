// Stand-in for the jd2xx.JD2XX FTDI USB driver: one attached device "FT232R USB UART" whose CBUS bit-bang calls are recorded.
package jd2xx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JD2XX
{
  /** Descriptions of the attached devices (padded as a driver may report them). */
  public static String[] devices = { "FT232R USB UART " };
  /** Every setBitMode call accepted, as {mask, mode}, in order. */
  public static final List bitModes = new ArrayList();

  public static class DeviceInfo
  {
    public String description;
  }

  public int createDeviceInfoList() { return devices.length; }

  public DeviceInfo getDeviceInfoDetail(int index) throws IOException
  {
    if (index < 0 || index >= devices.length) throw new IOException("FT_DEVICE_NOT_FOUND: " + index);
    DeviceInfo info = new DeviceInfo();
    info.description = devices[index];
    return info;
  }

  public void openByDescription(String description) throws IOException
  {
    for (int i=0; i<devices.length; i++) if (devices[i].equals(description)) { open = true; return; }
    throw new IOException("FT_DEVICE_NOT_FOUND: " + description);
  }

  public void setBitMode(int mask, int mode) throws IOException
  {
    if (!open) throw new IOException("FT_INVALID_HANDLE");
    synchronized (bitModes) { bitModes.add(new int[] { mask, mode }); }
  }

  public void close() { open = false; }

  private boolean open;
}
