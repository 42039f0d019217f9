// Stand-in for the host's javax.baja.file.types.text.BIXmlFile: marks a file type whose content is XML.
package javax.baja.file.types.text;

import javax.baja.file.BIFile;

public interface BIXmlFile
  extends BIFile
{
}
