// Stand-in for the host's javax.baja.data.BIDataValue: a simple usable as a facet value.
package javax.baja.data;

import javax.baja.sys.BInterface;

public interface BIDataValue
  extends BInterface
{
}
