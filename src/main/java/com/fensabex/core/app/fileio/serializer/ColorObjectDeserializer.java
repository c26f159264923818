package com.fensabex.core.app.fileio.serializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.awt.Color;
import java.io.IOException;

/**
 * json de-serializer for Color objects, deserialize color from this json format:
 *  "color": {
 *    "r": 255,
 *    "g": 128,
 *    "b": 128,
 *    "a": 255
 *    OR {
 *    "value": -13487559, "negativ color value as integer"
 *    "falpha": false     "must specify if alpha is included in value or not, as color value may not have alpha but still be negative
 *  }
 *  the object is optional, null value is possible
 */
public class ColorObjectDeserializer extends JsonDeserializer <Color> {
  @Override
  public Color deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
    JsonNode node = p.getCodec().readTree(p);

    // "value" takes precedence over "rgb" and the components; "falpha" must be present with it or
    // get() returns null and this throws.
    if(node.has("value")) {
      int rgb = node.get("value").asInt();
      // false means the top byte of value is ignored and alpha is 255, even for negative values.
      boolean fAlpha = node.get("falpha").asBoolean();
      return new Color(rgb, fAlpha);
    }
    else if(node.has("rgb")) { // packed value including alpha
      int rgb = node.get("rgb").asInt();
      return new Color(rgb, true);
    }
    else {  // separate components as written by ColorObjectSerializer
      // All four components are required; any missing one falls through to null.
      if(node.has("r") && node.has("b") && node.has("g") && node.has("a")) {
        return new Color(node.get("r").asInt(), node.get("g").asInt(), node.get("b").asInt(), node.get("a").asInt());
      }
    }
    
    return null;
  }
}
