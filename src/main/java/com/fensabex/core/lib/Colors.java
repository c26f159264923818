package com.fensabex.core.lib;

import java.awt.Color;

public class Colors {
  
  public static final String COLOR_STRING_RGB_FORMAT = "#%02x%02x%02x";
  public static final String COLOR_STRING_RGBA_FORMAT = "#%02x%02x%02x%02x";
  public static final String COLOR_STRING_RGB = "#000000"; // length 7;
  public static final String COLOR_STRING_RGBA = "#00000000"; // length 9
  public static final char COLOR_STRING_PREFIX = '#'; // color strings must start with
  
  public static String colorToStringRGBA(Color _color) {
    return String.format(COLOR_STRING_RGBA_FORMAT, _color.getRed(), _color.getGreen(), _color.getBlue(), _color.getAlpha());
  }
  /**
   * Accepts "#rrggbb" (alpha 255) or "#rrggbbaa", hex digits; other lengths or a missing '#' throw
   * NumberFormatException, and an empty string throws from charAt.
   */
  public static Color colorFromStringRGBA(String _value) {
    if(_value.charAt(0) != COLOR_STRING_PREFIX || _value.length()!=COLOR_STRING_RGB.length() && _value.length()!=COLOR_STRING_RGBA.length()) {
      throw new NumberFormatException("wrong color format in: "+_value);
    }
    int a = 255;
    if(_value.length()==COLOR_STRING_RGBA.length()) {
      // Alpha is the last pair, matching the order written by colorToStringRGBA.
      a = Integer.parseInt(_value.substring(7, 9), 16);
    }
    int r = Integer.parseInt(_value.substring(1,3), 16);
    int g = Integer.parseInt(_value.substring(3,5), 16);
    int b = Integer.parseInt(_value.substring(5,7), 16);
    return new Color(r, g, b, a);
  }
  
  /**
   * @param _level 0-1, the ratio where 1 is _color1 and 0 is _color2
   */
  public static Color mixRGB(Color _color1, Color _color2, float _level) {
    // Alpha of both colors is dropped; the result is always opaque.
    float rgb[] = mixRGB(_color1.getRGBColorComponents(null), _color2.getRGBColorComponents(null), _level, null);
    return new Color(rgb[0], rgb[1], rgb[2]);
  }
  
  /**
   * @param _level 0-1, the ratio where 1 is _rgb1 and 0 is _rgb2
   * @param _result if provided, result is written here
   * @return new float[3] or _result, whereever you like more
   */
  public static float[] mixRGB(float _rgb1[], float _rgb2[], float _level, float[] _result) {
    // Example: level 0.25 gives 25% of _rgb1 and 75% of _rgb2.
    if(_level < 0.0f || _level > 1.0f) {
      throw new IllegalArgumentException("level out of range (0.0-1.0): "+_level);
    }
    // _result must hold at least three floats; it may be one of the inputs since each slot is read
    // before written.
    float col[] = (_result != null) ? _result : new float[3];
    float inv = 1.0f - _level;
    col[0] = (_rgb1[0]*_level + _rgb2[0]*inv);
    col[1] = (_rgb1[1]*_level + _rgb2[1]*inv);
    col[2] = (_rgb1[2]*_level + _rgb2[2]*inv);
    return col;
  }
}
