/*
 * Tests SedonaSyncBuffer.generateUniqueName by passing in a hint and a list of names that are
 * already taken, then comparing the result with the expected name. The str helper builds the taken
 * names foo0..fooN, shortening the base to fit seven characters. TestContainer makes that list
 * answer the name lookups the generator performs. Together the expected values show that the
 * result never exceeds seven characters and that the base is shortened as the number grows.
 */
package com.tridium.nsedona.test;

import com.tridium.nsedona.sys.SedonaSyncBuffer;
import com.tridium.util.ObjectUtil;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.test.BTest;

public class BUtilTest
  extends BTest
{

  public void testGenerateUniqueName()
      throws Exception
  {
    // With foo0..foo4 taken, the hint foo1 is expected to become foo5, the first number past the
    // taken run; each later row moves the run further up.
    verify( "foo1", str( "foo",    4 ),   "foo5" );
    verify( "foo1", str( "foo",    9 ),  "foo10" );
    verify( "foo1", str( "foo",   10 ),  "foo11" );
    verify( "foo1", str( "foo",   15 ),  "foo16" );
    verify( "foo1", str( "foo",   32 ),  "foo33" );
    verify( "foo1", str( "foo",   99 ), "foo100" );
    verify( "foo1", str( "foo",  100 ), "foo101" );
    verify( "foo1", str( "foo",  173 ), "foo174" );
    verify( "foo1", str( "foo",  199 ), "foo200" );
    verify( "foo1", str( "foo",  999 ), "foo1000" );
    verify( "foo1", str( "foo", 1000 ), "foo1001" );
    verify( "foo1", str( "foo", 1050 ), "foo1051" );
    verify( "foo1", str( "foo", 1999 ), "foo2000" );

    // Here the base itself must shrink. For example, str("foobar", 9) ends at foobar9, and the
    // expected next name is fooba10, because foobar10 would be eight characters.
    verify( "foobar1", str( "foobar",    4 ),    "foobar5" );
    verify( "foobar1", str( "foobar",    9 ),   "fooba10" );
    verify( "foobar1", str( "foobar",   10 ),   "fooba11" );
    verify( "foobar1", str( "foobar",   15 ),   "fooba16" );
    verify( "foobar1", str( "foobar",   32 ),   "fooba33" );
    verify( "foobar1", str( "foobar",   99 ),  "foob100" );
    verify( "foobar1", str( "foobar",  100 ),  "foob101" );
    verify( "foobar1", str( "foobar",  173 ),  "foob174" );
    verify( "foobar1", str( "foobar",  199 ),  "foob200" );
    verify( "foobar1", str( "foobar",  999 ), "foo1000" );
    verify( "foobar1", str( "foobar", 1000 ), "foo1001" );
    verify( "foobar1", str( "foobar", 1050 ), "foo1051" );
    verify( "foobar1", str( "foobar", 1999 ), "foo2000" );

    // A free hint is returned unchanged. A taken hint with no digits gets suffix 1, and a name
    // such as foo0 does not block the plain hint.
    verify( "foo", new String[]{ "foo" }, "foo1" );
    verify( "foo", new String[]{ "bar" }, "foo" );
    verify( "foo", new String[]{ "bar", "foo0", "foo1" }, "foo" );
    verify( "foo", new String[]{ "bar", "foo", "foo4" }, "foo1" );

    // A hint that ends in digits is kept as it is when free. When it is taken, the expected result
    // restarts numbering at foobar1, not foobar6.
    verify( "foobar5", new String[]{ "foo" }, "foobar5" );
    verify( "foobar5", new String[]{ "bar" }, "foobar5" );
    verify( "foobar5", new String[]{ "bar", "foobar", "foobar4" }, "foobar5" );
    verify( "foobar5", new String[]{ "bar", "foobar", "foobar5" }, "foobar1" );

    // An underscore or space at the end of the base is expected to be kept in the result.
    verify( "foo_1", str( "foo_",4 ), "foo_5" );
    verify( "foo 1", str( "foo ",4 ), "foo 5" );
  }

////////////////////////////////////////////////////////////////
// Helper Methods
////////////////////////////////////////////////////////////////

  void verify( String hint, String[] containerNames, String expectedName )
      throws Exception
  {
    // Wraps the name array in a TestContainer so the generator sees those names as taken.
    verifyEq( SedonaSyncBuffer.generateUniqueName( hint, new TestContainer( containerNames ) ), expectedName );
  }

  // Builds names prefix0..prefixNum, shortening the prefix so each name fits in 7 chars
  String[] str( String prefix, int num )
  {
    // There is one slot more than num, so the names run from prefix0 up to and including
    // prefixNum.
    String[] names = new String[num + 1];
    for( int i = 0; i < names.length; i++ )
    {
      // The shortened prefix is assigned back to the variable, so every later name keeps it. For
      // example, with foobar the prefix becomes fooba at i=10 and foob at i=100.
      while( (prefix + i).length() > 7 )
        prefix = prefix.substring( 0, prefix.length() - 1 );
      names[i] = prefix + i;
    }
    return names;
  }

  /**
   * Name container backed by a plain array. contains does a linear equals scan, so duplicate
   * entries are harmless and a null entry would throw.
   */
  class TestContainer implements ObjectUtil.NameContainer
  {
    public TestContainer( String[] arr )
    {
      this.arr = arr;
    }

    public boolean contains( String name )
    {
      for( int i=0; i<arr.length; ++i )
        if ( arr[i].equals( name ) )
          return true;

      return false;
    }

    String[] arr;
  }

  public Type getType()
  {
    return TYPE;
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BUtilTest.class);

}
