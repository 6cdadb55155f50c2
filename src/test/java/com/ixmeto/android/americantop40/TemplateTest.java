package com.ixmeto.android.americantop40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.util.Template;

import org.junit.Test;

import java.util.TimeZone;

/** Template expansion: every expander on view 2704, then the escape and formatter rules. */
public class TemplateTest extends AppTestBase {

	@Test
	public void viewShowsEveryExpander() throws Exception {
		AppViewControllerActivity home = launchHome();
		runScript(home, "action", "dict_add", "key", "dCity", "value", "Boston");
		runScript(home, "action", "dict_add", "key", "dDb", "value", "dstations");
		DictMgr.getInstance().setDictValue("_pushNotificationJson", "{\"aps\":{\"alert\":\"Hi\"}}");
		new com.ixmeto.android.americantop40.managers.KeyValueChangeMgr().notifyValueChanged("app/audioDuration", 125);
		new com.ixmeto.android.americantop40.managers.KeyValueChangeMgr().notifyValueChanged("app/videoDuration", 3725);
		Activity a = runScript(home, "action", "view_change", "view", "2704");
		runScript(a, "action", "dict_add", "feed", "71/stations", "key", "mood", "value", "calm");
		runScript(a, "action", "block_refresh", "block", "5706");
		assertTrue(screenText(a), screenText(a).contains(
				"WTOP BOS... pop calm Boston Boston a:b android 2:05 1:02:05 Hi |"));
		// pseudo-columns in any case
		assertEquals(Template.expand("[[fave:1/songs/_count]]"), Template.expand("[[fave:1/songs/_COUNT]]"));
	}

	@Test
	public void escapesAndFormatters() {
		// :: is a literal colon in argument and formatter; the argument runs to the last single colon
		assertEquals("h:mm", Template.expand("[[text:h::mm]]"));
		assertEquals("A:B", Template.expand("[[text:a:b:upper]]"));
		// || is a literal bar inside a formatter; | chains formatters
		assertEquals("A+B", Template.expand("[[text:a-b:replace -||+|upper]]"));
		assertEquals("Hello...", Template.expand("[[text:Hello world:truncate 5]]"));
		assertEquals("ab", Template.expand("[[text:a-b:replace -]]"));
		assertEquals("Hits & more", Template.expand("[[text:<b>Hits &amp; more</b>:stripHtml]]"));
		// a tag without a colon is dropped, an unknown expander gives its argument, an unknown formatter passes through
		assertEquals("x  y", Template.expand("x [[nothing]] y"));
		assertEquals("arg", Template.expand("[[nope:arg]]"));
		assertEquals("v", Template.expand("[[text:v:nope]]"));
		// an expander that gives null drops its own tag only
		DictMgr.getInstance().removeDictValueForKey("_pushNotificationJson");
		assertEquals("a b ", Template.expand("a [[text:b]] [[push:payload]]"));
		assertNull(Template.expand(""));
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
		try {
			assertEquals("2 09:30", Template.expand("[[text:Wed, 01 May 2013 23::30::00 GMT-10:parseDate d HH::mm]]"));
			assertEquals("14:30", Template.expand("[[text:2013-05-01 14::30::00:parseDate HH::mm]]"));
			assertEquals("soon", Template.expand("[[text:soon:parseDate yyyy]]"));
			// New York time: four hours behind in summer, five in winter
			assertEquals("18:30", Template.expand("[[text:2013-05-01 14::30::00:parseDateAsNYTimeZone HH::mm]]"));
			assertEquals("19:30", Template.expand("[[text:2013-12-01 14::30::00:parseDateAsNYTimeZone HH::mm]]"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
