/*
 * Describes where a large ad view places its title, body, source and call-to-action button, plus
 * alternate, compact and inline flags; callers read it through the is* predicates. Each nested
 * subclass fixes one combination through the constructor. The Alternate, Compact and Inline
 * variants inherit a base layout and then switch one flag on in their own constructor body. LEGACY
 * is a shared instance of the legacy layout.
 */
package com.ss.android.application.article.ad.view;

/**
 * This class is to define the strategy to show any ad.
 *
 * User of a large ad view can define a subclass of this class to define its display strategy.
 */
public class LargeAdDisplayStrategy {
    //predefined strategies
    public static LargeAdDisplayStrategy LEGACY = new LegacyStrategy();

    /**
     * Each position field holds one value of its enum. A predicate is true only for an exact
     * match, so a null position makes every predicate of that group false.
     */
    protected TitlePos titlePos;
    protected BodyPos bodyPos;
    protected SourcePos sourcePos;
    protected ButtonPos buttonPos;
    protected boolean alternate;
    protected boolean compact;
    protected boolean inline;

    /**
     * Five-argument form used by the nested strategies; compact and inline start as false.
     */
    public LargeAdDisplayStrategy(
            TitlePos titlePos, BodyPos bodyPos, SourcePos sourcePos,
            ButtonPos buttonPos, boolean alternate) {
        this(titlePos, bodyPos, sourcePos, buttonPos, alternate, false, false);
    }

    public LargeAdDisplayStrategy(
            TitlePos titlePos, BodyPos bodyPos, SourcePos sourcePos, ButtonPos buttonPos,
            boolean alternate, boolean isCompact, boolean isInline) {
        this.titlePos = titlePos;
        this.bodyPos = bodyPos;
        this.sourcePos = sourcePos;
        this.buttonPos = buttonPos;
        this.alternate = alternate;
        this.compact = isCompact;
        this.inline = isInline;
    }

    public boolean isTitleTopOld() {
        return TitlePos.TOP_OLD == titlePos;
    }

    public boolean isTitleOverImage() {
        return TitlePos.OVER_IMAGE == titlePos;
    }

    public boolean isTitleBottom() {
        return TitlePos.BOTTOM == titlePos;
    }

    public boolean isBodyBottomOld() {
        return BodyPos.BOTTOM_OLD == bodyPos;
    }

    public boolean isBodyOverImage() {
        return BodyPos.OVER_IMAGE == bodyPos;
    }

    public boolean isBodyAboveImage() {
        return BodyPos.ABOVE_IMAGE == bodyPos;
    }

    public boolean isBodyBelowImage() {
        return BodyPos.BELOW_IMAGE == bodyPos;
    }

    public boolean isSourceBottomOld() {
        return SourcePos.BOTTOM_OLD == sourcePos;
    }

    public boolean isSourceOverImage() {
        return SourcePos.OVER_IMAGE == sourcePos;
    }

    public boolean isSourceBottom() {
        return SourcePos.BOTTOM == sourcePos;
    }

    public boolean isButtonBottomOld() {
        return ButtonPos.BOTTOM_OLD == buttonPos;
    }

    public boolean isButtonBottom() {
        return ButtonPos.BOTTOM == buttonPos;
    }

    public boolean isAlternate() {
        return alternate;
    }

    public boolean isCompact() {
        return compact;
    }

    public boolean isInline() {
        return inline;
    }

    /**
     * These enums are package-private, so only code in this package can name positions when
     * calling the constructors.
     */
    enum TitlePos {
        TOP_OLD, OVER_IMAGE, BOTTOM
    }

    enum BodyPos {
        BOTTOM_OLD, OVER_IMAGE, ABOVE_IMAGE, BELOW_IMAGE
    }

    enum SourcePos {
        BOTTOM_OLD, OVER_IMAGE, BOTTOM
    }

    enum ButtonPos {
        BOTTOM_OLD, BOTTOM
    }

    /**
     * Uses the old positions for title, body, source and button, and is the only predefined
     * strategy that sets alternate through the constructor.
     */
    public static class LegacyStrategy extends LargeAdDisplayStrategy {
        public LegacyStrategy() {
            super(
                    TitlePos.TOP_OLD,
                    BodyPos.BOTTOM_OLD,
                    SourcePos.BOTTOM_OLD,
                    ButtonPos.BOTTOM_OLD,
                    true
            );
        }
    }


    public static class OverImageTitleLegacyBodyStrategy extends LargeAdDisplayStrategy {
        public OverImageTitleLegacyBodyStrategy() {
            super(
                    TitlePos.OVER_IMAGE,
                    BodyPos.BOTTOM_OLD,
                    SourcePos.OVER_IMAGE,
                    ButtonPos.BOTTOM_OLD,
                    false
            );
        }
    }

    public static class BottomAboveImageStrategy extends LargeAdDisplayStrategy {
        public BottomAboveImageStrategy() {
            super(
                    TitlePos.BOTTOM,
                    BodyPos.ABOVE_IMAGE,
                    SourcePos.BOTTOM,
                    ButtonPos.BOTTOM,
                    false
            );
        }
    }

    /**
     * Adds nothing, so it yields exactly the BottomAboveImageStrategy values.
     */
    public static class AboveImageBasicStrategy extends BottomAboveImageStrategy {
    }

    public static class BottomOverImageStrategy extends LargeAdDisplayStrategy {
        public BottomOverImageStrategy() {
            super(
                    TitlePos.BOTTOM,
                    BodyPos.OVER_IMAGE,
                    SourcePos.BOTTOM,
                    ButtonPos.BOTTOM,
                    false
            );
        }
    }

    public static class AboveImageWithAlternateStrategy extends BottomAboveImageStrategy {

        /**
         * Runs after the parent constructor has stored its values, so only alternate differs from
         * BottomAboveImageStrategy.
         */
        public AboveImageWithAlternateStrategy() {
            this.alternate = true;
        }
    }

    public static class AboveImageCompactStrategy extends BottomAboveImageStrategy {

        /**
         * As with the alternate variant, only compact differs from BottomAboveImageStrategy once
         * this body runs.
         */
        public AboveImageCompactStrategy() {
            this.compact = true;
        }
    }

    public static class OverImageWithInlineStrategy extends BottomOverImageStrategy {
        /**
         * Keeps the bottom title and source and the over-image body of BottomOverImageStrategy,
         * and only switches inline on.
         */
        public OverImageWithInlineStrategy() {
            this.inline = true;
        }
    }
}
