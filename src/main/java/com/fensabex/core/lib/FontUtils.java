package com.fensabex.core.lib;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Hashtable;

/**
 * Contains shared methods for {@link Font} manipulation.
 */
public class FontUtils {

	/**
	 * Returns a new {@link Font} based on the given one with additional attributes.
	 *
	 * @param _font the font to derive from
	 * @param _kerningOn true, if kerning is enabled
	 * @param _ligaturesOn true, if ligatures are enabled
	 * @param _tracking additional spacing between the letters
	 * @return the derived font
	 */
	public static Font deriveFont(Font _font, boolean _kerningOn, boolean _ligaturesOn, Float _tracking) {
		// Only the requested attributes are set, so other attributes keep the values of _font.
		Hashtable<TextAttribute, Object> map = new Hashtable<TextAttribute, Object>();

		if (_kerningOn) {
			map.put(TextAttribute.KERNING, TextAttribute.KERNING_ON);
		}

		if (_ligaturesOn) {
			map.put(TextAttribute.LIGATURES, TextAttribute.LIGATURES_ON);
		}

		if (_tracking != null) {
			// TextAttribute.TRACKING is measured in ems, so 0.1f adds a tenth of the font size
			// between letters.
			map.put(TextAttribute.TRACKING, _tracking);
		}

		return _font.deriveFont(map);
	}

	/**
	 * Creates a new {@link Font} with the specified name and attributes.
	 *
	 * @param _name the family name
	 * @param _style the style of the font (plain, bold or italic)
	 * @param _size the size of the font in pt
	 * @param _kerningOn true, if kerning is enabled
	 * @param _ligaturesOn true, if ligatures are enabled
	 * @param _tracking additional spacing between the letters
	 * @return the created font
	 */
	public static Font deriveFont(String _name, int _style, int _size, boolean _kerningOn, boolean _ligaturesOn, Float _tracking) {
		// Font takes the size as an int in points; fractional sizes are not possible here.
		Font font = new Font(_name,_style,_size);
		return deriveFont(font,_kerningOn,_ligaturesOn,_tracking);
    }
}
