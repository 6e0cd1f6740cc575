/*
 * Reads the locale list from the XML resource and checks its start tags in order: the root
 * locale-config tag, which has no android:name and so gives null, then one locale, en.
 */
package com.norrino.languagesupport;

import static org.junit.Assert.assertEquals;

import android.content.res.XmlResourceParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalesConfigTest {

    @Test
    public void localesConfigListsTheGameLocales() throws Exception {
        XmlResourceParser parser = RuntimeEnvironment.getApplication().getResources().getXml(R.xml.locales_config);
        List<String> tags = new ArrayList<>();
        for (int event = parser.next(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlResourceParser.START_TAG) {
                tags.add(parser.getName() + " " + parser.getAttributeValue("http://schemas.android.com/apk/res/android", "name"));
            }
        }
        // Adding a locale to the resource means adding its tag here in the same order.
        assertEquals(List.of("locale-config null", "locale en"), tags);
    }
}
