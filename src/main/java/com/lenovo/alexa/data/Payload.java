/*
 * Holds the fields of one payload object: audio stream details, volume and mute, timeouts, codes,
 * and the data for weather, body and list display templates. Nested static classes mirror the
 * nested objects such as streams, progress reports, image source lists and temperatures. No code
 * here assigns the top-level fields, so they arrive already filled and are only read through
 * getters. getToken is the one getter that derives a value: it falls back to the audio item's
 * stream token. The isType helpers compare type, ignoring case, against four template names.
 */
package com.lenovo.alexa.data;

import java.util.List;

public class Payload {


    /**
     * These constants are used only by the isType methods, which compare case-insensitively, so a
     * type of "WeatherTemplate" still counts as weather.
     */
    private static final String TYPE_WEATHER = "weathertemplate";
    private static final String TYPE_BODYTEMPLATE2 = "bodytemplate2";
    private static final String TYPE_BODYTEMPLATE1 = "bodytemplate1";
    private static final String TYPE_LIST_TEMPLATE1 = "listtemplate1";

    /**
     * These fields are package-private and have no setters. Every getter below returns its field
     * unchanged, except getToken.
     */
    String url;
    String format;
    String token;
    String type;
    String scheduledTime;
    String playBehavior;
    /**
     * Carries its own audioItemId and a Stream. The Stream's token is what getToken falls back to.
     */
    AudioItem audioItem;
    /**
     * volume, mute and timeoutInMilliseconds are primitives, so an unset value reads as 0 or false
     * rather than null.
     */
    long volume;
    boolean mute;
    long timeoutInMilliseconds;
    String description;
    String code;
    Title title;
    SkillIcon skillIcon;
    String currentWeather;
    CurrentWeatherIcon currentWeatherIcon;
    HighTemperature highTemperature;
    LowTemperature lowTemperature;
    List<WeatherForecast> weatherForecast;
    /**
     * Unlike the fields around them, these three are private, so other classes in the package
     * reach them only through getters.
     */
    private String textField;
    private bodyTemplate2Image image;
    private List<ListItems> listItems;
    Content content;
    /**
     * Kept apart from AudioItem.audioItemId. getAudioItemId returns only this top-level value and,
     * unlike getToken, never falls back to the nested one.
     */
    String audioItemId;

    public String getAudioItemId() {
        return audioItemId;
    }

    public Content getContent() {
        return content;
    }

    /**
     * Holds two millisecond values for progress reporting. Being primitive longs, both read as 0
     * when never set.
     */
    public static class ProgressReport {
        long progressReportDelayInMilliseconds;
        long progressReportIntervalInMilliseconds;

        public long getProgressReportDelayInMilliseconds() {
            return progressReportDelayInMilliseconds;
        }

        public long getProgressReportIntervalInMilliseconds() {
            return progressReportIntervalInMilliseconds;
        }
    }

    /**
     * Describes one playable stream: its url, format, start offset, expiry and tokens. The class
     * only stores expectedPreviousToken next to token and does no comparison between them.
     */
    public static class Stream {
        ProgressReport progressReport;
        String metadataToken;
        String url;
        String streamFormat;
        /**
         * Primitive, so a missing offset reads as 0, meaning the stream starts from its beginning
         * in milliseconds.
         */
        long offsetInMilliseconds;
        String expiryTime;
        String token;
        String expectedPreviousToken;


        public ProgressReport getProgressReport() {
            return progressReport;
        }

        public String getMetadataToken() {
            return metadataToken;
        }

        public String getUrl() {
            return url;
        }

        public String getStreamFormat() {
            return streamFormat;
        }

        public long getOffsetInMilliseconds() {
            return offsetInMilliseconds;
        }

        public String getExpiryTime() {
            return expiryTime;
        }

        public String getToken() {
            return token;
        }

        public String getExpectedPreviousToken() {
            return expectedPreviousToken;
        }
    }

    public static class MusicLogoSources {
        String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * Holds a list of logo source URLs; getSource returns that list.
     */
    public static class MusicLogo {
        List<MusicLogoSources> sources;

        public List<MusicLogoSources> getSource() {
            return sources;
        }
    }

    public static class Provider {
        String name;
        MusicLogo logo;

        public String getName() {
            return name;
        }

        public MusicLogo getLogo() {
            return logo;
        }
    }

    /**
     * Each entry pairs a url with a size string. MusicArtsources repeats the same shape for art
     * images.
     */
    public static class MusicBacksources {
        String url;
        String size;

        public String getSize() {
            return size;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Background {
        List<MusicBacksources> sources;

        public List<MusicBacksources> getSources() {
            return sources;
        }
    }

    public static class MusicArtsources {
        String url;
        String size;

        public String getSize() {
            return size;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class MusicArt {
        List<MusicArtsources> sources;

        public List<MusicArtsources> getSources() {
            return sources;
        }
    }

    /**
     * Groups the display content for the current media: header, title lines, length, provider, art
     * and background. mediaLengthInMilliseconds is a primitive long, so it reads 0 when absent.
     */
    public static class Content {
        String header;
        String title;
        String titleSubtext1;
        String titleSubtext2;
        long mediaLengthInMilliseconds;
        Provider provider;
        MusicArt art;
        Background background;

        public String getHeader() {
            return header;
        }

        public Provider getProvider() {
            return provider;
        }

        public MusicArt getArt() {
            return art;
        }

        public Background getBackground() {
            return background;
        }

        public String getTitleSubtext2() {
            return titleSubtext2;
        }

        public long getMediaLengthInMilliseconds() {
            return mediaLengthInMilliseconds;
        }

        public String getTitle() {
            return title;
        }

        public String getTitleSubtext1() {
            return titleSubtext1;
        }
    }

    /**
     * Links an item id to the Stream that getToken consults when the top-level token is null.
     */
    public static class AudioItem {
        String audioItemId;
        Stream stream;

        public String getAudioItemId() {
            return audioItemId;
        }

        public Stream getStream() {
            return stream;
        }
    }

    /**
     * One row of a list template, with a left and a right text cell; getListItems returns these
     * rows in order.
     */
    public static class ListItems {
        private String leftTextField;
        private String rightTextField;

        public String getLeftTextField() {
            return leftTextField;
        }

        public String getRightTextField() {
            return rightTextField;
        }
    }

    /**
     * The only nested type here with a setter. setSources replaces the list reference as given,
     * with no copying or null check.
     */
    public static class bodyTemplate2Image {
        private List<bodyTem2ImageSources> sources;

        public List<bodyTem2ImageSources> getSources() {
            return sources;
        }

        public void setSources(List<bodyTem2ImageSources> sources) {
            this.sources = sources;
        }

        public static class bodyTem2ImageSources {
            private String url;
            private String size;

            public String getUrl() {
                return url;
            }

            public String getSize() {
                return size;
            }
        }
    }

    /**
     * Forecast temperatures are kept as strings, as they arrive, and are not parsed to numbers.
     * The image carries a description and a list of sized sources.
     */
    public static class WeatherForecast {
        private ForecastImage image;
        private String day;
        private String date;
        private String highTemperature;
        private String lowTemperature;

        public ForecastImage getImage() {
            return image;
        }

        public String getDay() {
            return day;
        }

        public String getDate() {
            return date;
        }

        public String getHighTemperature() {
            return highTemperature;
        }

        public String getLowTemperature() {
            return lowTemperature;
        }

        public static class ForecastImage {

            private String contentDescription;
            private List<ForecastSources> sources;

            public String getContentDescription() {
                return contentDescription;
            }

            public List<ForecastSources> getSources() {
                return sources;
            }

            public static class ForecastSources {

                private String size;
                private String url;

                public String getUrl() {
                    return url;
                }

                public String getSize() {
                    return size;
                }
            }
        }

    }

    /**
     * Pairs a low temperature value string with an arrow image. HighTemperature below has the same
     * shape.
     */
    public static class LowTemperature {

        private String value;
        private LowTempArrow arrow;

        public String getValue() {
            return value;
        }

        public LowTempArrow getArrow() {
            return arrow;
        }

        public static class LowTempArrow {

            private String contentDescription;
            private List<LowTempSources> sources;

            public String getContentDescription() {
                return contentDescription;
            }

            public List<LowTempSources> getSources() {
                return sources;
            }

            public static class LowTempSources {
                private String size;
                private String url;

                public String getUrl() {
                    return url;
                }

                public String getSize() {
                    return size;
                }
            }
        }
    }

    /**
     * Same layout as LowTemperature: a value string plus an arrow image with a description and
     * sources.
     */
    public static class HighTemperature {

        private String value;
        private HighTempArrow arrow;

        public String getValue() {
            return value;
        }

        public HighTempArrow getArrow() {
            return arrow;
        }

        public static class HighTempArrow {

            private String contentDescription;
            private List<HighTempSources> sources;

            public String getContentDescription() {
                return contentDescription;
            }

            public List<HighTempSources> getSources() {
                return sources;
            }

            public static class HighTempSources {
                private String size;
                private String url;

                public String getUrl() {
                    return url;
                }

                public String getSize() {
                    return size;
                }
            }
        }

    }

    /**
     * Icon for the current weather, with a content description and its sized sources.
     */
    public static class CurrentWeatherIcon {

        private String contentDescription;
        private List<CurWeatherSources> sources;

        public String getContentDescription() {
            return contentDescription;
        }

        public List<CurWeatherSources> getSources() {
            return sources;
        }

        public static class CurWeatherSources {
            private String url;
            private String size;

            public String getUrl() {
                return url;
            }

            public String getSize() {
                return size;
            }
        }
    }

    /**
     * Holds the list of sized image sources for the skill icon.
     */
    public static class SkillIcon {

        private List<SkillIconSources> sources;

        public List<SkillIconSources> getSources() {
            return sources;
        }

        public static class SkillIconSources {
            private String url;
            private String size;

            public String getUrl() {
                return url;
            }

            public String getSize() {
                return size;
            }
        }
    }

    /**
     * Main and secondary title strings for a display template.
     */
    public static class Title {

        private String mainTitle;
        private String subTitle;

        public String getMainTitle() {
            return mainTitle;
        }

        public String getSubTitle() {
            return subTitle;
        }
    }

    public String getUrl() {
        return url;
    }

    public String getFormat() {
        return format;
    }

    /**
     * Returns the top-level token when it is set. Otherwise, if audioItem and its stream both
     * exist, it returns the stream's token, which may itself be null. Failing both, it returns
     * null. Example: with token null and the stream token "abc" the result is "abc"; with token
     * "x" the result is "x" whatever the stream holds.
     */
    public String getToken() {
        if (null == token) {
            if (null != audioItem && null != audioItem.getStream()) {
                return audioItem.getStream().getToken();
            }
        }
        return token;
    }

    public String getType() {
        return type;
    }

    public String getScheduledTime() {
        return scheduledTime;
    }

    public String getPlayBehavior() {
        return playBehavior;
    }

    public AudioItem getAudioItem() {
        return audioItem;
    }

    /**
     * Returns 0 when no volume was supplied, because the field is primitive.
     */
    public long getVolume() {
        return volume;
    }

    public boolean isMute() {
        return mute;
    }

    public long getTimeoutInMilliseconds() {
        return timeoutInMilliseconds;
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    public Title getTitle() {
        return title;
    }

    public SkillIcon getSkillIcon() {
        return skillIcon;
    }

    public String getCurrentWeather() {
        return currentWeather;
    }

    public CurrentWeatherIcon getCurrentWeatherIcon() {
        return currentWeatherIcon;
    }

    public HighTemperature getHighTemperature() {
        return highTemperature;
    }

    public LowTemperature getLowTemperature() {
        return lowTemperature;
    }

    public List<WeatherForecast> getWeatherForecast() {
        return weatherForecast;
    }

    /**
     * Returns the body-template image holder, whose sources list can have been replaced through
     * setSources.
     */
    public bodyTemplate2Image getImage() {
        return image;
    }

    public String getTextField() {
        return textField;
    }

    public List<ListItems> getListItems() {
        return listItems;
    }

    /**
     * Each isType method calls equalsIgnoreCase on getType(), so type must be non-null before any
     * of them is called. "BODYTEMPLATE2" matches only isTypeBodyTemplate2, not
     * isTypeBodyTemplate1.
     */
    public boolean isTypeWeather() {
        return getType().equalsIgnoreCase(TYPE_WEATHER);
    }

    public boolean isTypeBodyTemplate2() {
        return getType().equalsIgnoreCase(TYPE_BODYTEMPLATE2);
    }

    public boolean isTypeBodyTemplate1() {
        return getType().equalsIgnoreCase(TYPE_BODYTEMPLATE1);
    }

    public boolean isTypeListTemplate1() {
        return getType().equalsIgnoreCase(TYPE_LIST_TEMPLATE1);
    }

    /**
     * Concatenates every top-level field. Nested values such as audioItem, content and title print
     * through their own toString, and no nested class here overrides it, so they appear as class
     * name and hash. getToken's fallback is not applied, so a null token prints as null.
     */
    @Override
    public String toString() {
        return "Payload{" +
                "url='" + url + '\'' +
                ", format='" + format + '\'' +
                ", token='" + token + '\'' +
                ", type='" + type + '\'' +
                ", scheduledTime='" + scheduledTime + '\'' +
                ", playBehavior='" + playBehavior + '\'' +
                ", audioItem=" + audioItem +
                ", volume=" + volume +
                ", mute=" + mute +
                ", timeoutInMilliseconds=" + timeoutInMilliseconds +
                ", description='" + description + '\'' +
                ", code='" + code + '\'' +
                ", title=" + title +
                ", skillIcon='" + skillIcon + '\'' +
                ", currentWeather='" + currentWeather + '\'' +
                ", currentWeatherIcon=" + currentWeatherIcon +
                ", highTemperature=" + highTemperature +
                ", lowTemperature=" + lowTemperature +
                ", weatherForecast=" + weatherForecast +
                ", textField='" + textField + '\'' +
                ", image=" + image +
                ", listItems=" + listItems +
                ", content=" + content +
                ", audioItemId='" + audioItemId + '\'' +
                '}';
    }
}
