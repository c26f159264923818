package com.fensabex.core.app.fileio.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.awt.Color;
import java.io.IOException;

/**
 * json serializer for Color objects, serialize colors to this json format:
 *  "color": {
 *    "r": 255,
 *    "g": 128,
 *    "b": 128,
 *    "a": 255
 *  }
 *  the object is optional, null value is possible
 */
public class ColorObjectSerializer extends JsonSerializer<Color> {
  
  @Override
  public void serialize(Color value, JsonGenerator jgen, SerializerProvider serializers) throws IOException {
    // Always writes all four components, the form the deserializer reads last. value must not be
    // null.
    jgen.writeStartObject();
    
    jgen.writeNumberField("r", value.getRed());
    jgen.writeNumberField("g", value.getGreen());
    jgen.writeNumberField("b", value.getBlue());
    jgen.writeNumberField("a", value.getAlpha());
    
    jgen.writeEndObject();
  }
}
