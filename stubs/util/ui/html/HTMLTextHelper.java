/*
 * Stand-in for TV-Browser: plain text to HTML.
 */
package util.ui.html;

public class HTMLTextHelper {
	/** Escapes &amp;, &lt;, &gt; and &quot; and turns line breaks into &lt;br&gt;; createLinks is not supported. */
	public static String convertTextToHtml(String text, boolean createLinks) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("\r\n", "<br>").replace("\n", "<br>").replace("\r", "<br>");
	}
}
