// Stand-in for the device framework compiler's sedonac.namespace.NativeId: a native method id "kitId::methodId".
package sedonac.namespace;

public class NativeId
{
  public NativeId(int kitId, int methodId)
  {
    this.kitId = kitId;
    this.methodId = methodId;
  }

  public String toString() { return kitId + "::" + methodId; }

  public final int kitId;
  public final int methodId;
}
