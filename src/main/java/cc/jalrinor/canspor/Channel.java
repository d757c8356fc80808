/*
 * Holds one playlist entry as plain mutable strings, filled one field at a time through the
 * setters and read back by the adapter and player code. Each field stays null until its setter is
 * called, so an entry with no referrer or user-agent line keeps null there, as M3UParserTest
 * checks.
 */
package cc.jalrinor.canspor;

/**
 * One playlist entry as M3UParser fills it.
 */
public class Channel {
    private String name;
    private String logo;
    private String group;
    private String language;
    private String country;
    /**
     * Null unless the entry carried an http-user-agent option; the playback tests show it sent as
     * the stream's User-Agent header.
     */
    private String userAgent;
    private String referrer;
    /**
     * The stream address; PlaybackTest shows an address containing .m3u8, even with a query after
     * it, played as HLS.
     */
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
