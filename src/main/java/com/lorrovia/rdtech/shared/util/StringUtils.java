package com.lorrovia.rdtech.shared.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <code>StringUtils</code> provides several static methods for operating
 * on strings.
 */
public class StringUtils
{
  // pattern to match leading and trailing underscores.
  private static final Pattern TRIM_UNDERSCORES_PATTERN =
      Pattern.compile("\\_*(.*?)\\_*");


  /**
   * Create a new string where the string passed in is surrounded by '"'s.
   *
   * e.g. <tt>hello</tt> &#8212;> <tt>"hello"</tt>
   *
   * @param   _string  String to quote.
   * @return  A new string where the string passed in is surrounded by '"'s.
   */
  public static final String quote(
      String _string)
  {
    StringBuffer buffer = new StringBuffer();
    // Embedded quotes are not escaped, and a null argument yields null in quotes.
    buffer.append("\"").append(_string).append("\"");
    return buffer.toString();
  }


  /**
   * Trim leading and trailing underscores from the given string. This method
   * utilizes regular expression parsing of the string.
   *
   * e.g. <tt>__hello__</tt> &#8212;> <tt>hello</tt><br>
   * e.g. <tt>_hello</tt> &#8212;> <tt>hello</tt><br>
   * e.g. <tt>hello</tt> &#8212;> <tt>hello</tt><br>
   * e.g. <tt>hell_o</tt> &#8212;> <tt>hell_o</tt><br>
   *
   * @param   _string  String to trim.
   * @return  The given string with leading and trailing underscores trimmed.
   */
  public static final String trimUnderscores(
      String _string)
  {
    // A null argument throws NullPointerException.
    Matcher leadingMatcher = TRIM_UNDERSCORES_PATTERN.matcher(_string);
    // Dot does not match line terminators, so a string containing one fails the match and is
    // returned unchanged.
    if (leadingMatcher.matches())
    {
      // The reluctant middle group leaves all trailing underscores to the last part. For example,
      // __a_b__ gives a_b, and ___ gives an empty string.
      _string = leadingMatcher.group(1);
    }

    return _string;
  }


  /**
   * Constructor (not used)
   */
  private StringUtils()
  {
  }

}
