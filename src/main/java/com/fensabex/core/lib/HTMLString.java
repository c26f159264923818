package com.fensabex.core.lib;

/**
 * Utility class to convert strings to HTML strings.
 */
public enum HTMLString {

	/**
	 * An enum with no constants, so this holder of static helpers cannot be instantiated.
	 */
	;

	private static final String HTML_BEGIN = "<html>";
	private static final String HTML_END = "</html>";

	private static final String NBSP = "&nbsp;";
	private static final String LT  = "&lt;";
	private static final String GT  = "&gt;";
	private static final String AMP = "&amp;";
	private static final String QUOT = "&quot;";
	private static final String BR = "<br>";
	/**
	 * Alternates nbsp and plain spaces so that Swing HTML does not collapse the tab while it can
	 * still wrap.
	 */
	private static final String TAB = NBSP + " " + NBSP + " " + NBSP;

	/**
	 * Escapes the characters in a <code>String</code> to be suitable to pass to
	 * an HTML JLabel.
	 * Therefore surrounding &lt;html&gt; and &lt;/html&gt; tags are added to
	 * the given string.
	 * Furthermore the character '\n' is converted into a line break '&lt;br&gt;'
	 * For example, the string "\"bread\" \n&amp; butter" enhanced by the
	 * &lt;html&gt; and &lt;/html&gt; tags will be converted to
	 * "&lt;html&gt;&amp;quot;bread&amp;quot; &lt;br&gt;&amp;amp; butter&lt;/html&gt;".
	 *
	 * @param _string the <code>String</code> to escape
	 */
	public static String escapeToHTML(final String _string) {
		return HTML_BEGIN + escape(_string) + HTML_END;
	}

	/**
	 * Escapes the characters in a <code>String</code> to be suitable to pass to
	 * an HTML JLabel.
	 * For example, the string "\"bread\" \n&amp; butter" will be converted
	 * to "&amp;quot;bread&amp;quot; &lt;br&gt;&amp;amp; butter".
	 *
	 * @param _string the <code>String</code> to escape
	 */
    public static String escape(String _string) {
        // Starts with four times the input length to reduce regrowth for escaped content.
        StringBuilder builder = new StringBuilder(_string.length() << 2);

        boolean space = false;
        for(char c : _string.toCharArray()) {
        	// every second space of a run becomes a non-breaking space
        	if (c == ' ') {
        		// "a   b" becomes "a &nbsp; b": the first space of a run stays plain so that lines
        		// can still break at it.
        		if (space) {
        			builder.append(NBSP);
        			space = false;
        			continue;
        		}
        		space = true;
        	} else {
        		space = false;
        	}

            switch(c) {
            case '\t':
                builder.append(TAB);
                break;
            case '\n':
                builder.append(BR);
                break;
            case '\"':
                builder.append(QUOT);
                break;
            case '&':
                builder.append(AMP);
                break;
            case '<':
                builder.append(LT);
                break;
            case '>':
                builder.append(GT);
                break;
            default:
                // Non-ASCII chars become numeric references such as "&#233;"; surrogate pairs are
                // written as two separate references.
                if(c < 128) {
                    builder.append(c);
                } else {
                	builder.append("&#").append((int)c).append(";");
                }
            }
        }

        return builder.toString();
    }

}
