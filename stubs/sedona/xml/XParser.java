// Stand-in for the device framework's sedona.xml.XParser: hands on to the JDK's XML parser and builds XElem trees.
package sedona.xml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NamedNodeMap;

public final class XParser
{
  public static XParser make(File f)
    throws IOException
  {
    return new XParser(f.getPath(), new BufferedInputStream(new FileInputStream(f)));
  }

  public static XParser make(String docName, InputStream in)
  {
    return new XParser(docName, in);
  }

  private XParser(String docName, InputStream in)
  {
    this.docName = docName;
    this.in = in;
  }

  /** Parse the document and close the input. */
  public XElem parse()
    throws Exception
  {
    return parse(true);
  }

  /** Parse the document; the input is closed only if close is true (false for a zip entry). */
  public XElem parse(boolean close)
    throws Exception
  {
    try
    {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      DocumentBuilder b = f.newDocumentBuilder();
      // Errors come back as the exception below instead of being printed.
      b.setErrorHandler(new org.xml.sax.helpers.DefaultHandler()
      {
        public void fatalError(org.xml.sax.SAXParseException e) throws org.xml.sax.SAXException { throw e; }
        public void error(org.xml.sax.SAXParseException e) throws org.xml.sax.SAXException { throw e; }
      });
      // The parser closes what it reads, so an input that must stay open is shielded.
      InputStream src = close ? in : new FilterInputStream(in) { public void close() {} };
      return toElem(b.parse(src, docName).getDocumentElement());
    }
    catch (org.xml.sax.SAXException e)
    {
      throw new Exception("Invalid XML in " + docName + ": " + e.getMessage(), e);
    }
    finally
    {
      if (close) in.close();
    }
  }

  private static XElem toElem(Element e)
  {
    XElem x = new XElem(e.getTagName());
    NamedNodeMap attrs = e.getAttributes();
    for (int i=0; i<attrs.getLength(); ++i)
      x.addAttr(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
    StringBuffer text = null;
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n.getNodeType() == Node.ELEMENT_NODE)
        x.addContent(toElem((Element)n));
      else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
      {
        if (text == null) text = new StringBuffer();
        text.append(n.getNodeValue());
      }
    }
    if (text != null && text.toString().trim().length() > 0) x.setText(text.toString().trim());
    return x;
  }

  private final String docName;
  private final InputStream in;
}
