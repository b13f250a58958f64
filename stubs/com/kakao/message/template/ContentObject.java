// Stand-in for the Kakao link SDK: a template's title, image, description and link.
package com.kakao.message.template;

public class ContentObject {
    private final String title;
    private final String imageUrl;
    private final LinkObject link;
    private final String description;

    private ContentObject(Builder b) {
        title = b.title;
        imageUrl = b.imageUrl;
        link = b.link;
        description = b.description;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public LinkObject getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
        return new Builder(title, imageUrl, link);
    }

    public static class Builder {
        private final String title;
        private final String imageUrl;
        private final LinkObject link;
        private String description;

        Builder(String title, String imageUrl, LinkObject link) {
            this.title = title;
            this.imageUrl = imageUrl;
            this.link = link;
        }

        public Builder setDescrption(String description) {
            this.description = description;
            return this;
        }

        public ContentObject build() {
            return new ContentObject(this);
        }
    }
}
