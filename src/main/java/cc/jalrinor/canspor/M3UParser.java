/*
 * Turns M3U playlist text into a list of Channel objects by scanning it line by line with a small
 * amount of carried state. An #EXTINF line starts a pending channel and reads its name, logo,
 * group, language and country from quoted attributes. #EXTVLCOPT lines attach a user agent or a
 * referrer. The next line that does not start with # becomes the URL and, if a name was found,
 * completes the channel and appends it. A failure on one line is logged and that line is skipped,
 * and null or empty input returns an empty list rather than null.
 */
package cc.jalrinor.canspor;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class M3UParser {
    private static final String TAG = "M3UParser";

    public static List<Channel> parse(String content) {
        List<Channel> channels = new ArrayList<>();
        if (content == null || content.isEmpty()) {
            Log.e(TAG, "Content is null or empty");
            return channels;
        }

        try {
            // Splitting on "\n" leaves a trailing "\r" on CRLF input; the trim below removes it.
            String[] lines = content.split("\n");
            // Only a header with duration -1 matches. Group 1 keeps both the attributes and the
            // title after the comma: '#EXTINF:-1 tvg-name="A" group-title="B",A HD' gives
            // 'tvg-name="A" group-title="B",A HD'.
            Pattern extinfPattern = Pattern.compile("^#EXTINF:-1\\s*(.*)$");
            // Each attribute pattern takes the first quoted value after its key and stops at the
            // next double quote, so a value cannot contain a quote.
            Pattern tvgNamePattern = Pattern.compile("tvg-name=\"([^\"]*)\"");
            Pattern tvgLogoPattern = Pattern.compile("tvg-logo=\"([^\"]*)\"");
            Pattern groupPattern = Pattern.compile("group-title=\"([^\"]*)\"");
            Pattern languagePattern = Pattern.compile("tvg-language=\"([^\"]*)\"");
            Pattern countryPattern = Pattern.compile("tvg-country=\"([^\"]*)\"");
            
            Channel currentChannel = null;
            String currentUserAgent = null;
            String currentReferrer = null;
            
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                try {
                    line = line.trim();
                    if (line.isEmpty()) continue;

                    if (line.startsWith("#EXTINF")) {
                        // Yeni kayıt önceki User-Agent ve Referrer'ı devralmaz
                        currentUserAgent = null;
                        currentReferrer = null;

                        Matcher extinfMatcher = extinfPattern.matcher(line);
                        // When the header has a duration other than -1, no new Channel is created
                        // and currentChannel keeps whatever value it had.
                        if (extinfMatcher.find()) {
                            currentChannel = new Channel();
                            String attributes = extinfMatcher.group(1);

                            // Kanal adını al
                            Matcher nameMatcher = tvgNamePattern.matcher(attributes);
                            if (nameMatcher.find()) {
                                currentChannel.setName(nameMatcher.group(1));
                            } else {
                                // Eğer tvg-name yoksa, son virgülden sonraki kısmı al
                                String[] parts = attributes.split(",");
                                // The fallback takes the text after the last comma, so
                                // 'group-title="B",A HD' yields "A HD". Without a comma the name
                                // stays unset, and the entry is dropped when its URL arrives.
                                if (parts.length > 1) {
                                    currentChannel.setName(parts[parts.length - 1].trim());
                                }
                            }

                            // Diğer özellikleri al
                            Matcher logoMatcher = tvgLogoPattern.matcher(attributes);
                            if (logoMatcher.find()) {
                                currentChannel.setLogo(logoMatcher.group(1));
                            }

                            Matcher groupMatcher = groupPattern.matcher(attributes);
                            if (groupMatcher.find()) {
                                currentChannel.setGroup(groupMatcher.group(1));
                            }

                            Matcher languageMatcher = languagePattern.matcher(attributes);
                            if (languageMatcher.find()) {
                                currentChannel.setLanguage(languageMatcher.group(1));
                            }

                            Matcher countryMatcher = countryPattern.matcher(attributes);
                            if (countryMatcher.find()) {
                                currentChannel.setCountry(countryMatcher.group(1));
                            }
                        }
                    } else if (line.startsWith("#EXTVLCOPT:http-user-agent=")) {
                        // The value is everything after the prefix. It is applied at once if an
                        // entry is pending and is kept so the URL line applies it again.
                        currentUserAgent = line.substring("#EXTVLCOPT:http-user-agent=".length());
                        if (currentChannel != null) {
                            currentChannel.setUserAgent(currentUserAgent);
                        }
                    } else if (line.startsWith("#EXTVLCOPT:http-referrer=")) {
                        currentReferrer = line.substring("#EXTVLCOPT:http-referrer=".length());
                        if (currentChannel != null) {
                            currentChannel.setReferrer(currentReferrer);
                        }
                    } else if (!line.startsWith("#") && currentChannel != null) {
                        currentChannel.setUrl(line);
                        // Kanala kendi User-Agent ve Referrer'ı ekle
                        if (currentUserAgent != null) {
                            currentChannel.setUserAgent(currentUserAgent);
                        }
                        if (currentReferrer != null) {
                            currentChannel.setReferrer(currentReferrer);
                        }
                        
                        // The name check drops entries whose header had neither tvg-name nor a
                        // comma title.
                        if (currentChannel.getName() != null && currentChannel.getUrl() != null) {
                            channels.add(currentChannel);
                            Log.d(TAG, "Added channel: " + currentChannel.getName() + 
                                    " UA: " + currentChannel.getUserAgent() + 
                                    " Ref: " + currentChannel.getReferrer());
                        }
                        // Clearing the pending entry makes each header yield at most one channel.
                        currentChannel = null;
                        // NOT: currentUserAgent ve currentReferrer'ı burada sıfırlamıyoruz!
                    }
                } catch (Exception e) {
                    // Logging per line and continuing means one malformed line does not lose the
                    // channels parsed before or after it.
                    Log.e(TAG, "Error parsing line: " + line, e);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error parsing M3U content", e);
        }

        Log.d(TAG, "Parsed " + channels.size() + " channels");
        return channels;
    }
}
