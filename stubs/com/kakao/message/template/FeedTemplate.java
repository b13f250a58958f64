// Stand-in for the Kakao link SDK: a feed message (content, counts, buttons).
package com.kakao.message.template;

import java.util.ArrayList;
import java.util.List;

public class FeedTemplate {
    private final ContentObject content;
    private final SocialObject social;
    private final List<ButtonObject> buttons;

    private FeedTemplate(Builder b) {
        content = b.content;
        social = b.social;
        buttons = b.buttons;
    }

    public ContentObject getContent() {
        return content;
    }

    public SocialObject getSocial() {
        return social;
    }

    public List<ButtonObject> getButtons() {
        return buttons;
    }

    /** The message as plain text: title, description and web link, one a line, empty ones left out. */
    public String toText() {
        StringBuilder sb = new StringBuilder();
        String link = content.getLink() != null ? content.getLink().getWebUrl() : null;
        for (String part : new String[] {content.getTitle(), content.getDescription(), link}) {
            if (part != null && !part.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    public static Builder newBuilder(ContentObject content) {
        return new Builder(content);
    }

    public static class Builder {
        private final ContentObject content;
        private SocialObject social;
        private final List<ButtonObject> buttons = new ArrayList<>();

        Builder(ContentObject content) {
            this.content = content;
        }

        public Builder setSocial(SocialObject social) {
            this.social = social;
            return this;
        }

        public Builder addButton(ButtonObject button) {
            buttons.add(button);
            return this;
        }

        public FeedTemplate build() {
            return new FeedTemplate(this);
        }
    }
}
