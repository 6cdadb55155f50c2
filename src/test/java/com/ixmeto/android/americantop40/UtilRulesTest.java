/*
 * Checks parsing helpers through the real classes: colour and size strings in Util, query strings,
 * JSON to XML, and text markup to HTML. It then reads remote rows from XML and JSON through XPath
 * fields with optional regex patterns. The size checks need launchHome first, because sizes depend
 * on the loaded app's dimensions. The field helper builds field definitions from attributes, and
 * the row helper joins one row's five field values with spaces.
 */
package com.ixmeto.android.americantop40;

import static org.junit.Assert.assertEquals;

import com.ixmeto.android.americantop40.datasource.remote.RemotePrimaryTable;
import com.ixmeto.android.americantop40.datasource.remote.RemoteField;
import com.ixmeto.android.americantop40.datasource.remote.RemoteQueryResults;
import com.ixmeto.android.americantop40.datasource.remote.RemoteQueryXmlDocument;
import com.ixmeto.android.americantop40.util.JSONtoXML;
import com.ixmeto.android.americantop40.util.RenderTextUtil;
import com.ixmeto.android.americantop40.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;

/** Parsing rules of util and of remote rows, through the real classes. */
public class UtilRulesTest extends AppTestBase {

	@Test
	public void coloursAndSizes() throws Exception {
		launchHome(); // sizes scale by the loaded app
		// Surrounding spaces are ignored and six hex digits get full alpha 0xFF; eight digits
		// carry their own alpha, as 0x80 in the next line.
		assertEquals(0xFF102030, Util.parseColor(" #102030 "));
		assertEquals(0x80102030, Util.parseColor("#80102030"));
		assertEquals(0xFFFF0000, Util.parseColor("red"));
		// Too few digits and null both give 0.
		assertEquals(0, Util.parseColor("#12"));
		assertEquals(0, Util.parseColor(null));
		int w = AppResource.getWidth();
		int h = AppResource.getInstance().getHeight();
		// Percentages are of the screen size with integer division: 50% of width w gives w / 2,
		// and 25% of height h gives h / 4.
		assertEquals(w / 2, Util.getWidth("50%"));
		assertEquals(h / 4, Util.getHeight("25%"));
		// A plain number is scaled by getScaledDimension, while -1 passes through unscaled and
		// blank or non-numeric text gives 0.
		assertEquals(AppResource.getInstance().getScaledDimension(40), Util.getHeight("40"));
		assertEquals(-1, Util.getWidth("-1"));
		assertEquals(0, Util.getWidth(" "));
		assertEquals(0, Util.getWidth("wide"));
		// The V2 forms do not scale a plain number, so "40" stays 40; a percentage still takes a
		// share of the width, and an empty string gives -100.
		assertEquals(40, Util.getHeightV2("40"));
		assertEquals(w / 10, Util.getWidthV2("10%"));
		assertEquals(-100, Util.getWidthV2(""));
	}

	@Test
	public void queryStringsJsonAndMarkup() throws Exception {
		// A key without = maps to an empty value, the empty pair between && is dropped, and values
		// stay percent-encoded, as in c=x%20y.
		assertEquals("{a=1, b=, c=x%20y}", Util.getMapWithQueryString("http://h/p?a=1&b&&c=x%20y").toString());
		assertEquals("{}", Util.getMapWithQueryString(null).toString());

		// An array under a key becomes one repeated element per item, null becomes an empty
		// element, and & is escaped as &amp;. The second argument names the root element.
		assertEquals("<json><song><title>A</title><n>1</n></song><song><title>B &amp; C</title><n></n></song></json>",
				JSONtoXML.toString(new JSONObject("{\"song\":[{\"title\":\"A\",\"n\":1},{\"title\":\"B & C\",\"n\":null}]}"), "json"));
		assertEquals("<json><item>1</item><item><k>v</k></item></json>", JSONtoXML.toStringES(new JSONArray("[1,{\"k\":\"v\"}]"), "json"));

		// Text with no {{ }} tag comes back as it is, < included, while the next case, which has
		// tags, escapes <you> and turns the newline into <br>.
		assertEquals("plain <b>", RenderTextUtil.getHtmlFromTextMarkup("plain <b>"));
		// The font tag gives a fontsize wrapper plus font colour and bold, the name Arial leaves
		// no trace, and the unknown {{what}} is dropped.
		assertEquals("<fontsize12><font color=\"#FF0000\"><b>Hi</b></font></fontsize12> &lt;you&gt;<br><i>x</i>",
				RenderTextUtil.getHtmlFromTextMarkup("{{font Arial bold 12 #FF0000}}Hi{{/font}} <you>\n{{i}}x{{/i}}{{what}}"));
	}

	@Test
	public void xpathFieldsAndPatterns() {
		HashMap<String, String> attrs = new HashMap<>();
		attrs.put("name", "songs");
		attrs.put("path", "/def:chart/def:song");
		attrs.put("countPath", "/def:chart/@total");
		RemotePrimaryTable table = new RemotePrimaryTable(attrs);
		// Fields cover a path relative to the row, an absolute path, an XPath function, and a
		// regex pattern with and without a capture group.
		field(table, "title", "def:title", "");
		field(table, "chart", "/def:chart/@name", "");
		field(table, "tag", "count(/def:chart/def:song)", "");
		field(table, "weeks", "def:info", "(\\d+) weeks");
		field(table, "nogroup", "def:info", "weeks");
		// The default namespace urn:c is reached through the def: prefix in every path.
		String xml = "<chart xmlns=\"urn:c\" name=\"Pop\" total=\"9\"><song><title>A</title><info>5 weeks</info></song>"
				+ "<song><title>B</title><info>new</info></song></chart>";
		RemoteQueryXmlDocument doc = new RemoteQueryXmlDocument(xml, table, false);
		assertEquals(2, doc.getCount());
		// getCount is the two song rows present, while getTotalCount is the 9 read by countPath
		// from the total attribute.
		assertEquals(9, doc.getTotalCount());
		RemoteQueryResults results = new RemoteQueryResults(table, doc);
		// Row 0 reads A, Pop, 2 from count(), and 5 from the first group of the weeks pattern on
		// "5 weeks"; the trailing space is the empty nogroup value.
		assertEquals("A Pop 2 5 ", row(results, 0));
		// pattern without a match, or without a group, gives ""
		assertEquals("B Pop 2  ", row(results, 1));
		// A field name not defined on the table gives an empty string, not null.
		assertEquals("", results.getRowAtIndex(0).getObjectForKey("unknown"));
		// a second page continues the row index
		results.getDocuments().add(new RemoteQueryXmlDocument(xml, table, false));
		// The count sums over documents, 2 + 2, and index 3 lands on the second document's row 1,
		// song B.
		assertEquals(4, results.getCount());
		assertEquals("B Pop 2  ", row(results, 3));

		// JSON rows under the root "json"
		HashMap<String, String> json = new HashMap<>();
		json.put("path", "/json/item");
		RemotePrimaryTable items = new RemotePrimaryTable(json);
		field(items, "id", "id", "");
		// With the flag true the text is read as JSON, and the array's objects are matched by
		// /json/item as rows, so index 1 is the object with id y.
		RemoteQueryXmlDocument jdoc = new RemoteQueryXmlDocument("[{\"id\":\"x\"},{\"id\":\"y\"}]", items, true);
		assertEquals("y", new RemoteQueryResults(items, jdoc).getRowAtIndex(1).getObjectForKey("id"));
	}

	/**
	 * Builds one RemoteField from name, path and pattern attributes and adds it to the table; an
	 * empty pattern is passed on as it is.
	 */
	private static void field(RemotePrimaryTable table, String name, String path, String pattern) {
		HashMap<String, String> attrs = new HashMap<>();
		attrs.put("name", name);
		attrs.put("path", path);
		attrs.put("pattern", pattern);
		table.addField(new RemoteField(attrs));
	}

	/**
	 * Joins the five field values of one row with single spaces, so an empty value shows as a
	 * doubled or trailing space.
	 */
	private static String row(RemoteQueryResults results, int index) {
		String s = "";
		for (String f : new String[] { "title", "chart", "tag", "weeks", "nogroup" }) {
			s += (s.isEmpty() ? "" : " ") + results.getRowAtIndex(index).getObjectForKey(f);
		}
		return s;
	}
}
