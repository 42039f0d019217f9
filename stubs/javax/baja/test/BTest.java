// Stand-in for the host's javax.baja.test.BTest: the base of a module's tests; the host's runner calls each public test* method, and a failed verify throws.
package javax.baja.test;

import javax.baja.sys.BObject;

public abstract class BTest
  extends BObject
{
  public void verify(boolean cond) { if (!cond) throw new AssertionError("verify failed"); }

  public void verify(boolean cond, String msg) { if (!cond) throw new AssertionError(msg); }

  public void verifyEq(Object a, Object b)
  {
    if (a == null ? b != null : !a.equals(b)) throw new AssertionError("verifyEq: " + a + " != " + b);
  }

  public void verifyEq(long a, long b) { if (a != b) throw new AssertionError("verifyEq: " + a + " != " + b); }

  public void verifyEq(double a, double b) { if (a != b) throw new AssertionError("verifyEq: " + a + " != " + b); }

  public void verifyEq(boolean a, boolean b) { if (a != b) throw new AssertionError("verifyEq: " + a + " != " + b); }

  public void fail() { throw new AssertionError("fail"); }

  public void fail(String msg) { throw new AssertionError(msg); }
}
