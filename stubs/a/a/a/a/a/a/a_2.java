/*
 * Stand-in (stubs/, not product code) for the outside chapter markup parser that CmccBookstore and
 * BatchDownManager call on the "content" of a CMCC chapter reply: a(markup, false) parses and says
 * whether any text came out, b() gives that text as plain paragraphs split by '\n'.
 * The markup it reads is the one the stand-in server stub.server.StubServer writes: HTML paragraphs
 * <p>...</p> (or lines ended by <br/>), other tags dropped, entities &lt; &gt; &amp; &quot; &apos;
 * &nbsp; and &#NN; / &#xNN; decoded, raw line breaks ignored. The flag (always false) is not used.
 */
package a.a.a.a.a.a;

public class a_2
{
	private String iText;

	public boolean a(String aMarkup, boolean aFlag)
	{
		iText = null;
		if (aMarkup == null)
			return false;
		StringBuilder text = new StringBuilder();
		StringBuilder para = new StringBuilder();
		int len = aMarkup.length();
		for (int i = 0; i < len; i++)
		{
			char c = aMarkup.charAt(i);
			if (c == '<')
			{
				int end = aMarkup.indexOf('>', i);
				if (end == -1)
					return false;
				String tag = aMarkup.substring(i+1, end).trim().toLowerCase();
				if (tag.equals("p") || tag.startsWith("p ") || tag.equals("/p") || tag.startsWith("br")
						|| tag.equals("div") || tag.startsWith("div ") || tag.equals("/div"))
					EndParagraph(text, para);
				i = end;
			}
			else if (c == '&')
			{
				int end = aMarkup.indexOf(';', i);
				String ch = end == -1 || end-i > 9 ? null : Entity(aMarkup.substring(i+1, end));
				if (ch == null)
					para.append(c);
				else
				{
					para.append(ch);
					i = end;
				}
			}
			else if (c != '\r' && c != '\n' && c != '\t')
				para.append(c);
		}
		EndParagraph(text, para);
		if (text.length() == 0)
			return false;
		iText = text.toString();
		return true;
	}

	public String b()
	{
		return iText;
	}

	private static void EndParagraph(StringBuilder aText, StringBuilder aPara)
	{
		String p = aPara.toString().trim();
		aPara.setLength(0);
		if (p.length() > 0)
		{
			if (aText.length() > 0)
				aText.append('\n');
			aText.append(p);
		}
	}

	private static String Entity(String aName)
	{
		switch (aName)
		{
		case "lt": return "<";
		case "gt": return ">";
		case "amp": return "&";
		case "quot": return "\"";
		case "apos": return "'";
		case "nbsp": return " ";
		}
		try
		{
			if (aName.startsWith("#x") || aName.startsWith("#X"))
				return String.valueOf((char)Integer.parseInt(aName.substring(2), 16));
			if (aName.startsWith("#"))
				return String.valueOf((char)Integer.parseInt(aName.substring(1)));
		}catch(NumberFormatException e){}
		return null;
	}
}
