// Stand-in for the host's javax.baja.gx.Size: a mutable width and height.
package javax.baja.gx;

public class Size
{
  public Size() {}
  public Size(double w, double h) { width = w; height = h; }
  public double width, height;
}
