// Stand-in for the TV-cast library: what to show on a TV (media URL, type, title, description, icon).
package com.TVCastLib.core;

public class MediaInfo {
    private final String url, mimeType, title, description, icon;

    private MediaInfo(Builder b) {
        url = b.url;
        mimeType = b.mimeType;
        title = b.title;
        description = b.description;
        icon = b.icon;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return title + " <" + url + "> " + mimeType + (description == null || description.isEmpty() ? "" : " " + description) + (icon == null ? "" : " icon " + icon);
    }

    public static class Builder {
        private final String url, mimeType;
        private String title, description, icon;

        public Builder(String url, String mimeType) {
            this.url = url;
            this.mimeType = mimeType;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setIcon(String icon) {
            this.icon = icon;
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(this);
        }
    }
}
