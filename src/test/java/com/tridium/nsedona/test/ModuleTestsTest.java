/*
 * Runs, by reflection, each public no-argument instance method named test* of two registered BTest
 * types, as the host's runner would. A failing method ends the test through the exception that
 * invoke throws.
 */
package com.tridium.nsedona.test;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.Sys;
import javax.baja.test.BTest;

import org.junit.Test;

/**
 * J1: runs every public test* method of the module's registered BTest types, as the host's test
 * runner does.
 */
public class ModuleTestsTest
{
  @Test
  public void everyModuleTestPasses()
    throws Exception
  {
    List<String> ran = new ArrayList<String>();
    for (String spec : new String[] { "nsedona:SedonaBooleanTest", "nsedona:UtilTest" })
    {
      BTest test = (BTest)Sys.getType(spec).getInstance();
      for (Method m : test.getClass().getMethods())
      {
        if (!m.getName().startsWith("test") || m.getParameterTypes().length != 0 || Modifier.isStatic(m.getModifiers())) continue;
        m.invoke(test);
        ran.add(spec + "." + m.getName());
      }
    }
    // Shows the filter found methods: both a plain "test" and testGenerateUniqueName must have
    // run.
    assertTrue(ran.toString(), ran.contains("nsedona:SedonaBooleanTest.test") && ran.contains("nsedona:UtilTest.testGenerateUniqueName"));
  }
}
