/*
 * Feeds M3UParser literal playlist text and checks the Channel list it returns. The cases cover
 * full attributes and per-entry header options across two groups, CRLF line endings with a comma
 * inside the display title, an entry with no usable name, header options not carrying over to the
 * next entry, and null or empty input.
 */
package cc.jalrinor.canspor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class M3UParserTest {

    @Test
    public void parsesEveryFieldOfSeveralChannelsInSeveralGroups() {
        // tvg-language and tvg-country are present but not asserted, as Channel offers no getter
        // for them.
        List<Channel> channels = M3UParser.parse("#EXTM3U\n"
                + "#EXTINF:-1 tvg-name=\"Spor 1\" tvg-logo=\"http://logo/s1.png\" group-title=\"Spor\" tvg-language=\"Turkish\" tvg-country=\"TR\",Spor 1 HD\n"
                + "#EXTVLCOPT:http-user-agent=Agent/1.0\n"
                + "#EXTVLCOPT:http-referrer=http://ref.example/\n"
                + "http://stream/s1.m3u8\n"
                + "#EXTINF:-1 tvg-name=\"Haber 1\" tvg-logo=\"http://logo/h1.png\" group-title=\"Haber\",Haber 1\n"
                + "http://stream/h1.mp4\n");

        assertEquals(2, channels.size());
        Channel spor = channels.get(0);
        // The name comes from tvg-name, not from the "Spor 1 HD" title after the comma.
        assertEquals("Spor 1", spor.getName());
        assertEquals("http://logo/s1.png", spor.getLogo());
        assertEquals("Spor", spor.getGroup());
        assertEquals("Agent/1.0", spor.getUserAgent());
        assertEquals("http://ref.example/", spor.getReferrer());
        assertEquals("http://stream/s1.m3u8", spor.getUrl());
        Channel haber = channels.get(1);
        assertEquals("Haber 1", haber.getName());
        assertEquals("http://logo/h1.png", haber.getLogo());
        assertEquals("Haber", haber.getGroup());
        assertEquals("http://stream/h1.mp4", haber.getUrl());
    }

    @Test
    public void appliesTheLineRules() {
        // Every line ends in CRLF, so the parser must drop the carriage return before reading
        // values and addresses.
        List<Channel> channels = M3UParser.parse("#EXTM3U\r\n"
                + "#EXTINF:-1 group-title=\"Film\",Kanal, Bir\r\n"
                + "#EXTVLCOPT:http-user-agent=Agent/2.0\r\n"
                + "#EXTVLCOPT:http-referrer=http://ref.example/\r\n"
                + "http://stream/a\r\n"
                + "#EXTINF:-1 group-title=\"Film\"\r\n"
                + "http://stream/nameless\r\n"
                + "#EXTINF:-1 tvg-name=\"Sonra\" group-title=\"Film\",Sonra\r\n"
                + "http://stream/b\r\n");

        // Three entries go in but two come out: the second has neither tvg-name nor a title after
        // a comma, so it is dropped.
        assertEquals(2, channels.size());
        // With no tvg-name the name is taken after the last comma of "Kanal, Bir", giving "Bir"
        // rather than "Kanal, Bir".
        assertEquals("Bir", channels.get(0).getName());
        assertEquals("http://stream/a", channels.get(0).getUrl());
        assertEquals("Sonra", channels.get(1).getName());
        assertEquals("http://stream/b", channels.get(1).getUrl());
        // The options given for the first entry are not inherited by "Sonra", so both header
        // fields stay null.
        assertNull(channels.get(1).getUserAgent());
        assertNull(channels.get(1).getReferrer());
    }

    @Test
    public void givesAnEmptyListForNoContent() {
        // Both null and "" must give an empty list, not an exception.
        assertTrue(M3UParser.parse(null).isEmpty());
        assertTrue(M3UParser.parse("").isEmpty());
    }
}
