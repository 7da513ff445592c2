// Stand-in for the missing chart engine (com.gp.webcharts3D): not the engine itself.
package com.gp.webcharts3D.xml;

/**
 * Parses the engine's XML dialect: tags in any case, names with ':', attributes quoted with ' or
 * ", "&lt;"-style entities, and "</>" closing the innermost element. Malformed input throws an
 * IllegalArgumentException that says where.
 */
public class ExXmlDocument {
	private final String s;
	private int pos;
	private final ExXmlElement root;

	public ExXmlDocument(String xml) {
		s = xml;
		skipMarkup();
		if (!atTag()) throw error("no root element");
		root = element();
		skipMarkup();
		if (pos < s.length()) throw error("text after the root element");
	}

	public ExXmlElement getRoot() {
		return root;
	}

	private ExXmlElement element() {
		pos++;
		ExXmlElement e = new ExXmlElement(name());
		while (true) {
			skipSpace();
			if (pos >= s.length()) throw error("<" + e.getTagName() + " is not closed");
			char c = s.charAt(pos);
			if (c == '/') {
				if (!s.startsWith("/>", pos)) throw error("'>' expected");
				pos += 2;
				return e;
			}
			if (c == '>') {
				pos++;
				break;
			}
			String n = name();
			skipSpace();
			if (pos >= s.length() || s.charAt(pos) != '=') throw error("'=' expected after " + n);
			pos++;
			skipSpace();
			e.setAttribute(n, value());
		}
		StringBuffer text = new StringBuffer();
		while (true) {
			if (pos >= s.length()) throw error("<" + e.getTagName() + "> is not closed");
			if (s.startsWith("</", pos)) {
				int end = s.indexOf('>', pos);
				if (end == -1) throw error("'>' expected");
				String n = s.substring(pos + 2, end).trim();
				if (n.length() != 0 && !n.equalsIgnoreCase(e.getTagName()))
					throw error("</" + n + "> closes <" + e.getTagName() + ">");
				pos = end + 1;
				e.text = decode(text.toString().trim());
				return e;
			}
			if (s.startsWith("<!", pos) || s.startsWith("<?", pos)) skipMarkup();
			else if (atTag()) e.getChildren().addElement(element());
			else text.append(s.charAt(pos++));
		}
	}

	private String value() {
		if (pos >= s.length()) throw error("attribute value expected");
		char q = s.charAt(pos);
		if (q != '\'' && q != '"') throw error("quoted attribute value expected");
		int end = s.indexOf(q, pos + 1);
		if (end == -1) throw error("attribute value is not closed");
		String v = s.substring(pos + 1, end);
		pos = end + 1;
		return decode(v);
	}

	private String name() {
		int start = pos;
		while (pos < s.length() && isNameChar(s.charAt(pos))) pos++;
		if (pos == start) throw error("name expected");
		return s.substring(start, pos);
	}

	private boolean atTag() {
		return pos + 1 < s.length() && s.charAt(pos) == '<'
			&& (Character.isLetter(s.charAt(pos + 1)) || s.charAt(pos + 1) == '_');
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ':';
	}

	private void skipSpace() {
		while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
	}

	/**
	 * Skips white space, comments, processing instructions and declarations.
	 */
	private void skipMarkup() {
		while (true) {
			skipSpace();
			String end = s.startsWith("<!--", pos) ? "-->" : s.startsWith("<!", pos) || s.startsWith("<?", pos) ? ">" : null;
			if (end == null) return;
			int i = s.indexOf(end, pos + 2);
			if (i == -1) throw error("'" + end + "' expected");
			pos = i + end.length();
		}
	}

	private static String decode(String v) {
		if (v.indexOf('&') == -1) return v;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < v.length(); i++) {
			int semi = v.indexOf(';', i);
			if (v.charAt(i) != '&' || semi == -1) {
				sb.append(v.charAt(i));
				continue;
			}
			String ent = v.substring(i + 1, semi);
			if (ent.equals("lt")) sb.append('<');
			else if (ent.equals("gt")) sb.append('>');
			else if (ent.equals("amp")) sb.append('&');
			else if (ent.equals("quot")) sb.append('"');
			else if (ent.equals("apos")) sb.append('\'');
			else if (ent.startsWith("#x")) sb.append((char)Integer.parseInt(ent.substring(2), 16));
			else if (ent.startsWith("#")) sb.append((char)Integer.parseInt(ent.substring(1)));
			else {
				sb.append('&');
				continue;
			}
			i = semi;
		}
		return sb.toString();
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("Invalid XML at " + pos + ": " + what);
	}
}
