/*
 * Reads a point from the next JSON value, scaling its coordinates by scale.
 */
package lottie.parser;

import android.graphics.PointF;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

public final class PointParser implements ValueParser {
  /**
   * One shared instance; the parser keeps no state between calls.
   */
  public static final PointParser INSTANCE = new PointParser();

  @Override public final Object parse(JsonReader reader, float scale) throws IOException {
    JsonReader.Token token = reader.peek();
    if (token == JsonReader.Token.BEGIN_ARRAY) {
      return KeyframeParsers.readPoint(reader, scale);
    } else if (token == JsonReader.Token.BEGIN_OBJECT) {
      return KeyframeParsers.readPoint(reader, scale);
    } else if (token == JsonReader.Token.NUMBER) {
      // x and y are the first two results of reader.j(), each multiplied by scale, e.g. 3 and 4 at
      // scale 2 give (6, 8).
      PointF point = new PointF(
          (float) reader.j() * scale,
          (float) reader.j() * scale);
      while (reader.f()) {
        reader.I();
      }
      return point;
    } else {
      throw new IllegalArgumentException("Cannot convert json to point. Next token is " + token);
    }
  }
}
