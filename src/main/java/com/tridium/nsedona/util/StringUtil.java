/*
 * Converts int and String arrays to and from comma-separated text, formats the current time to
 * seconds or milliseconds with the facets at the end, and builds a localized message listing the
 * parts of a missing-manifest error.
 */
package com.tridium.nsedona.util;

import java.util.StringTokenizer;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.util.Lexicon;

import sedona.Env;
import sedona.Schema;

/**
 * String utility methods.
 */
public final class StringUtil
{
  public static final String toString(int[] vals)
  {
    StringBuffer buf = new StringBuffer();
    for (int i=0; i<vals.length; ++i)
    {
      // A comma goes before every element but the first, so {1,2,3} becomes "1,2,3" and an empty
      // array gives an empty string.
      if (i > 0) buf.append(",");
      buf.append(vals[i]);
    }
    return buf.toString();
  }

  public static final int[] getIntArray(String str)
  {
    // StringTokenizer skips empty tokens, so "1,,2" yields {1,2} and an empty string yields a
    // zero-length array; a token that is not an integer after trimming throws
    // NumberFormatException.
    StringTokenizer st = new StringTokenizer(str, ",");
    int count = st.countTokens();
    int[] ret = new int[count];
    for (int i=0; i<count; ++i)
    {
      ret[i] = Integer.parseInt(st.nextToken().trim());
    }
    return ret;
  }

  public static final String toString(String[] vals)
  {
    StringBuffer buf = new StringBuffer();
    for (int i=0; i<vals.length; ++i)
    {
      if (i > 0) buf.append(",");
      buf.append(vals[i]);
    }
    return buf.toString();
  }

  public static final String[] getStringArray(String str)
  {
    StringTokenizer st = new StringTokenizer(str, ",");
    int count = st.countTokens();
    String[] ret = new String[count];
    for (int i=0; i<count; ++i)
    {
      // Unlike getIntArray, tokens are not trimmed, so "a, b" gives "a" and " b".
      ret[i] = st.nextToken();
    }
    return ret;
  }

  public static final String timeStamp()
  {
    return BAbsTime.make(System.currentTimeMillis()).toTimeString(showSecs);
  }

  public static final String timeStampMSec()
  {
    return BAbsTime.make(System.currentTimeMillis()).toTimeString(showMilliSecs);
  }

  public static final String formatMissingManifestException(Schema.MissingKitManifestException e)
  {
    Lexicon lexicon = Lexicon.make("nsedona");
    StringBuffer kitNames = new StringBuffer();
    for (int i=0; i<e.parts.length; ++i)
    {
      // Adds one localized line per missing part, built from that part's key, each ending in a
      // newline.
      kitNames.append(lexicon.getText("sox.missingManifest.http", new Object[]{e.parts[i].key})).append("\n");
    }
    return lexicon.getText("sox.missingManifests", new Object[]{e.getMessage(), kitNames.toString(), Env.home.getAbsolutePath()});
  }


  public static final BFacets showSecs = BFacets.make("showSeconds", BBoolean.TRUE);
  public static final BFacets showMilliSecs = BFacets.make("showSeconds", BBoolean.TRUE, "showMilliseconds", BBoolean.TRUE);
}
