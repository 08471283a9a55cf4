/*
 * Holds five property names for index-based matching by a JsonReader.
 */
package lottie.parser;

import com.airbnb.lottie.parser.moshi.JsonReader;

public final class PropertyNames {
  public static final JsonReader.Options NAMES = JsonReader.Options.of("nm", "p", "s", "r", "hd");
}
