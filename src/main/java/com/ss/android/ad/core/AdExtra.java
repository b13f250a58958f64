/*
 * Holds a tree of plain value objects whose only behaviour is storing and returning fields.
 * AdExtra owns a name, an AdGroup and a list of AdSource. AdGroup owns an AdDetail and an
 * AdGroupInfo, and both of these reach the shared Rating, Layout and Assets types. Assets leads
 * through Asset to AssetDetail, whose action, stats, channel and meta branches end in
 * string-valued leaves. No constructor or setter checks or copies its input, and objects built
 * with a no-arg constructor start with every field null.
 */
package com.ss.android.ad.core;

import java.util.List;

/**
 * Top-level holder with only the implicit constructor, so name, group and sources all start null
 * and are filled through setters; readers must expect any of them to be null.
 */
public class AdExtra {
    private String name;
    private AdGroup group;
    /**
     * Stored by reference: setSources keeps the caller's own list, so later changes to that list
     * show through getSources, and a null list is accepted as is.
     */
    private List<AdSource> sources;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AdGroup getGroup() {
        return group;
    }

    public void setGroup(AdGroup group) {
        this.group = group;
    }

    public List<AdSource> getSources() {
        return sources;
    }

    public void setSources(List<AdSource> sources) {
        this.sources = sources;
    }

    /**
     * value is assigned only by the one-argument constructor, so an AdSource built with the no-arg
     * form returns null from getValue.
     */
    public static class AdSource {
        private String value;

        public AdSource(){}

        public AdSource(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Declares no constructor, so name, detail and info start null and are each filled through
     * their setter; name can be set, but this class offers no getter to read it back.
     */
    public static class AdGroup {
        private String name;
        private AdDetail detail;
        private AdGroupInfo info;

        public void setName(String name) {
            this.name = name;
        }

        public AdDetail getDetail() {
            return detail;
        }

        public void setDetail(AdDetail detail) {
            this.detail = detail;
        }

        public AdGroupInfo getInfo() {
            return info;
        }

        public void setInfo(AdGroupInfo info) {
            this.info = info;
        }

        /**
         * Carries the same rating list, source list, Layout and Assets types as AdDetail, but its
         * detail field is a GroupDetail, a single string holder, not an AdDetail. Of its five
         * fields, only assets can be replaced after construction.
         */
        public static class AdGroupInfo {
            private List<AdDetail.Rating> ratings;
            private List<AdSource> sources;
            private AdDetail.Layout layout;
            private AdDetail.Assets assets;
            private GroupDetail detail;

            public AdGroupInfo() {
            }

            /**
             * Stores each argument as given, including nulls and list references, in the order
             * ratings, sources, layout, assets, detail.
             */
            public AdGroupInfo(List<AdDetail.Rating> ratings,
                               List<AdSource> sources,
                               AdDetail.Layout layout,
                               AdDetail.Assets assets,
                               GroupDetail detail) {
                this.ratings = ratings;
                this.sources = sources;
                this.layout = layout;
                this.assets = assets;
                this.detail = detail;
            }

            public List<AdSource> getSources() {
                return sources;
            }

            public List<AdDetail.Rating> getRatings() {
                return ratings;
            }

            public GroupDetail getDetail() {
                return detail;
            }

            public AdDetail.Layout getLayout() {
                return layout;
            }

            public AdDetail.Assets getAssets() {
                return assets;
            }

            /**
             * The only mutator on this type: assets can be swapped in place while ratings,
             * sources, layout and detail keep their values from construction.
             */
            public void setAssets(AdDetail.Assets assets) {
                this.assets = assets;
            }

            /**
             * Single-string wrapper; getValue returns null when the no-arg constructor was used.
             */
            public static class GroupDetail {
                private String value;

                public GroupDetail() {
                }

                public GroupDetail(String value) {
                    this.value = value;
                }

                public String getValue() {
                    return value;
                }
            }
        }

        /**
         * Names and labels the item through AdInfo and Label, and shares the AdSource, Rating,
         * Layout and Assets types with AdGroupInfo; as in AdGroupInfo, assets is the only field
         * with a setter.
         */
        public static class AdDetail {


            private AdInfo info;
            private Label label;
            private List<AdSource> sources;
            private List<Rating> ratings;
            private Layout layout;
            private Assets assets;
            /**
             * Set only through the seven-argument constructor; no getter in this class returns it.
             */
            private String id;

            public AdDetail() {
            }

            /**
             * Arguments map one to one onto fields in declaration order (info, label, sources,
             * ratings, layout, assets, id), and lists are kept by reference.
             */
            public AdDetail(AdInfo info,
                            Label label,
                            List<AdSource> sources,
                            List<Rating> ratings,
                            Layout layout,
                            Assets assets,
                            String id) {
                this.info = info;
                this.label = label;
                this.sources = sources;
                this.ratings = ratings;
                this.layout = layout;
                this.assets = assets;
                this.id = id;
            }

            public AdInfo getInfo() {
                return info;
            }

            public Label getLabel() {
                return label;
            }

            public List<AdSource> getSources() {
                return sources;
            }

            public List<Rating> getRatings() {
                return ratings;
            }

            public Layout getLayout() {
                return layout;
            }

            public Assets getAssets() {
                return assets;
            }

            /**
             * Replaces the whole Assets holder without touching the previous holder's list, so any
             * code still holding the old Assets keeps seeing the old entries.
             */
            public void setAssets(Assets assets) {
                this.assets = assets;
            }

            /**
             * Name-only holder; getName returns null after the no-arg constructor.
             */
            public static class AdInfo {

                private String name;

                public AdInfo() {
                }

                public AdInfo(String name) {
                    this.name = name;
                }

                public String getName() {
                    return name;
                }

            }

            /**
             * Holds one display string read through getText; it is null unless the one-argument
             * constructor was used.
             */
            public static class Label {

                private String text;

                public Label() {
                }

                public Label(String text) {
                    this.text = text;
                }

                public String getText() {
                    return text;
                }
            }

            /**
             * Same shape as Label, but a separate type, so the compiler keeps rating lists and
             * labels apart.
             */
            public static class Rating {

                private String text;

                public Rating() {
                }

                public Rating(String text) {
                    this.text = text;
                }

                public String getText() {
                    return text;
                }

            }

            /**
             * Groups title, cover and icon lists plus a kind string; only the title list can be
             * read back through getTitles, and each Title in turn exposes its name.
             */
            public static class Layout {

                private List<Title> titles;
                private List<Cover> covers;
                private List<Icon> icons;
                private String kind;

                public Layout() {
                }

                /**
                 * Parameter order is titles, covers, icons, kind, and each list is stored by
                 * reference.
                 */
                public Layout(List<Title> titles,
                              List<Cover> covers,
                              List<Icon> icons,
                              String kind) {
                    this.titles = titles;
                    this.covers = covers;
                    this.icons = icons;
                    this.kind = kind;
                }

                public List<Title> getTitles() {
                    return titles;
                }

                /**
                 * name has package-private access and no getter, so only code in
                 * com.ss.android.ad.core can read it directly.
                 */
                public static class Icon {

                    String name;

                    public Icon() {
                    }

                    public Icon(String name) {
                        this.name = name;
                    }

                }

                /**
                 * Same shape as Icon: a package-private name with no accessor.
                 */
                public static class Cover {

                    String name;

                    public Cover() {
                    }

                    public Cover(String name) {
                        this.name = name;
                    }
                }

                /**
                 * Unlike Icon and Cover, this type exposes its package-private name through
                 * getName.
                 */
                public static class Title {

                    String name;

                    public Title() {
                    }

                    public Title(String name) {
                        this.name = name;
                    }

                    public String getName() {
                        return name;
                    }
                }
            }

            /**
             * Has only a no-arg constructor, so assets stays null until setAssets is called, and
             * getAssets returns exactly the list last passed in.
             */
            public static class Assets {

                private List<Asset> assets;

                public Assets(){}


                public List<Asset> getAssets() {
                    return assets;
                }

                public void setAssets(List<Asset> assets) {
                    this.assets = assets;
                }

                /**
                 * Pairs an AssetId with its AssetDetail; the id can be supplied only at
                 * construction and has no getter, while detail can be read and replaced.
                 */
                public static class Asset {

                    private AssetId id;
                    private AssetDetail detail;

                    public Asset() {
                    }

                    public Asset(AssetId id,
                                 AssetDetail detail) {
                        this.id = id;
                        this.detail = detail;
                    }

                    public AssetDetail getDetail() {
                        return detail;
                    }

                    /**
                     * Swapping the detail leaves id untouched, so the pairing of id and payload
                     * can change after construction.
                     */
                    public void setDetail(AssetDetail detail) {
                        this.detail = detail;
                    }

                    /**
                     * Single string value, set only by the one-argument constructor.
                     */
                    public static class AssetId {
                        private String value;

                        public AssetId() {
                        }

                        public AssetId(String value) {
                            this.value = value;
                        }
                    }

                    /**
                     * Per-asset payload. tag has no getter, extra is read by getText, and action is the only
                     * field that can be replaced after construction.
                     */
                    public static class AssetDetail {

                        /**
                         * The full constructor fills the seven fields below in this same order
                         * (ref, meta, tag, channel, stats, action, extra); the no-arg constructor
                         * leaves all of them null.
                         */
                        private AssetRef ref;
                        private AssetMeta meta;
                        private AssetTag tag;
                        private AssetChannel channel;
                        private AssetStats stats;
                        private AssetAction action;
                        private String extra;

                        public AssetDetail() {
                        }

                        public AssetDetail(AssetRef ref,
                                           AssetMeta meta,
                                           AssetTag tag,
                                           AssetChannel channel,
                                           AssetStats stats,
                                           AssetAction action,
                                           String extra) {

                            this.ref = ref;
                            this.meta = meta;
                            this.tag = tag;
                            this.channel = channel;
                            this.stats = stats;
                            this.action = action;
                            this.extra = extra;
                        }

                        public AssetRef getRef() {
                            return ref;
                        }

                        public String getText() {
                            return extra;
                        }

                        public AssetMeta getMeta() {
                            return meta;
                        }

                        public AssetChannel getChannel() {
                            return channel;
                        }

                        public AssetStats getStats() {
                            return stats;
                        }

                        public AssetAction getAction() {
                            return action;
                        }

                        /**
                         * Replaces the whole AssetAction; together with AssetAction.setItems, a
                         * caller can swap either the action object or only its item list.
                         */
                        public void setAction(AssetAction action) {
                            this.action = action;
                        }

                        /**
                         * Wraps a list of ActionItem; both the constructor and setItems store the
                         * given list itself rather than a copy.
                         */
                        public static class AssetAction {
                            private List<ActionItem> items;

                            public AssetAction() {
                            }

                            public AssetAction(List<ActionItem> items) {
                                this.items = items;
                            }

                            public List<ActionItem> getItems() {
                                return items;
                            }

                            public void setItems(List<ActionItem> items) {
                                this.items = items;
                            }

                            /**
                             * One action entry, built in full by its five-argument constructor
                             * (id, spec, body, tags, kind); it has no setters, and kind has no
                             * getter.
                             */
                            public static class ActionItem {

                                private String id;
                                private ActionSpec spec;
                                private ActionBody body;
                                private List<ActionTag> tags;
                                private String kind;

                                public ActionItem() {
                                }

                                public ActionItem(String id,
                                                  ActionSpec spec,
                                                  ActionBody body,
                                                  List<ActionTag> tags,
                                                  String kind) {
                                    this.id = id;
                                    this.spec = spec;
                                    this.body = body;
                                    this.tags = tags;
                                    this.kind = kind;
                                }

                                public ActionBody getBody() {
                                    return body;
                                }

                                public List<ActionTag> getTags() {
                                    return tags;
                                }

                                public String getId() {
                                    return id;
                                }

                                public ActionSpec getSpec() {
                                    return spec;
                                }

                                /**
                                 * String tag attached to an ActionItem; it is separate from
                                 * BodyTag, which belongs to the ActionBody.
                                 */
                                public static class ActionTag {
                                    private String value;

                                    public ActionTag() {
                                    }

                                    public ActionTag(String value) {
                                        this.value = value;
                                    }

                                    public String getValue() {
                                        return value;
                                    }
                                }

                                /**
                                 * Name/value pair where only value has a getter; name is stored
                                 * but never returned.
                                 */
                                public static class ActionSpec {
                                    private String name;
                                    private String value;

                                    public ActionSpec() {
                                    }

                                    public ActionSpec(String name, String value) {
                                        this.name = name;
                                        this.value = value;
                                    }

                                    public String getValue() {
                                        return value;
                                    }
                                }

                                /**
                                 * Holds a BodyName and a list of BodyTag; the qualified form
                                 * ActionBody.BodyName used for the field names the same nested
                                 * class as plain BodyName.
                                 */
                                public static class ActionBody {

                                    private ActionBody.BodyName name;
                                    private List<BodyTag> tags;

                                    public ActionBody() {
                                    }

                                    public ActionBody(ActionBody.BodyName name, List<BodyTag> tags) {
                                        this.name = name;
                                        this.tags = tags;
                                    }

                                    public ActionBody.BodyName getName() {
                                        return name;
                                    }

                                    public List<BodyTag> getTags() {
                                        return tags;
                                    }

                                    /**
                                     * Unlike most leaf types in this file, BodyName and BodyTag
                                     * have no no-arg constructor, so every instance is created
                                     * with a value, which may still be null.
                                     */
                                    public static class BodyName {
                                        private String value;

                                        public BodyName(String value) {
                                            this.value = value;
                                        }

                                        public String getValue() {
                                            return value;
                                        }
                                    }

                                    public static class BodyTag {

                                        private String value;

                                        public BodyTag(String value) {
                                            this.value = value;
                                        }

                                        public String getValue() {
                                            return value;
                                        }
                                    }
                                }
                            }

                        }

                        /**
                         * Statistics block for an asset: id and items are readable, while tags and
                         * kind are set only by the four-argument constructor.
                         */
                        public static class AssetStats {

                            private StatsId id;
                            private List<StatsItem> items;
                            private List<StatsTag> tags;
                            private String kind;

                            public AssetStats() {
                            }

                            /**
                             * Parameter order id, items, tags, kind matches the field order; the
                             * lists are kept by reference.
                             */
                            public AssetStats(StatsId id, List<StatsItem> items, List<StatsTag> tags, String kind) {
                                this.id = id;
                                this.items = items;
                                this.tags = tags;
                                this.kind = kind;
                            }

                            public StatsId getId() {
                                return id;
                            }

                            public List<StatsItem> getItems() {
                                return items;
                            }

                            public static class StatsTag {
                                private String value;

                                public StatsTag(){}

                                public StatsTag(String value) {
                                    this.value = value;
                                }
                            }

                            /**
                             * String holder read through getValue; the no-arg constructor leaves
                             * it null.
                             */
                            public static class StatsItem {
                                private String value;

                                public StatsItem() {

                                }

                                public StatsItem(String value) {
                                    this.value = value;
                                }

                                public String getValue() {
                                    return value;
                                }
                            }

                            public static class StatsId {
                                private String value;

                                public StatsId() {
                                }

                                public StatsId(String value) {
                                    this.value = value;
                                }

                                public String getValue() {
                                    return value;
                                }
                            }
                        }

                        /**
                         * Its list of ChannelItem entries is fixed at construction, since there is
                         * no setter.
                         */
                        public static class AssetChannel {

                            private List<ChannelItem> items;

                            public AssetChannel() {
                            }

                            public AssetChannel(List<ChannelItem> items) {
                                this.items = items;
                            }

                            public List<ChannelItem> getItems() {
                                return items;
                            }

                            /**
                             * Three independent strings. The constructor takes name, title, desc
                             * in that order, but the getters are declared in a different order, so
                             * match values by name, not by position.
                             */
                            public static class ChannelItem {

                                private String name;
                                private String title;
                                private String desc;

                                public ChannelItem() {
                                }

                                public ChannelItem(String name, String title, String desc) {
                                    this.name = name;
                                    this.title = title;
                                    this.desc = desc;
                                }

                                public String getName() {
                                    return name;
                                }

                                public String getDesc() {
                                    return desc;
                                }

                                public String getTitle() {
                                    return title;
                                }
                            }
                        }

                        /**
                         * Of its three fields, only items is readable; kind and names are set
                         * through the constructor and not returned.
                         */
                        public static class AssetMeta {

                            private List<MetaItem> items;
                            private MetaKind kind;
                            private List<MetaName> names;

                            public AssetMeta() {
                            }

                            public AssetMeta(List<MetaItem> items,
                                             MetaKind kind,
                                             List<MetaName> names) {
                                this.items = items;
                                this.kind = kind;
                                this.names = names;
                            }

                            public List<MetaItem> getItems() {
                                return items;
                            }

                            public static class MetaName {
                                private String name;

                                public MetaName() {
                                }

                                public MetaName(String name) {
                                    this.name = name;
                                }
                            }

                            public static class MetaKind {
                                private String value;

                                public MetaKind() {
                                }

                                public MetaKind(String value) {
                                    this.value = value;
                                }
                            }

                            /**
                             * Fields are declared id, label, url, type, but the constructor takes
                             * id, url, label, type. Assignment is by name, so new MetaItem("a",
                             * "u", "l", "t") gives getUrl() "u" and getLabel() "l"; a caller
                             * passing label second would swap the two.
                             */
                            public static class MetaItem {

                                private String id;
                                private String label;
                                private String url;
                                private String type;

                                public MetaItem() {
                                }

                                public MetaItem(String id,
                                                String url,
                                                String label,
                                                String type) {
                                    this.id = id;
                                    this.label = label;
                                    this.url = url;
                                    this.type = type;
                                }

                                public String getId() {
                                    return id;
                                }

                                public String getLabel() {
                                    return label;
                                }

                                public String getUrl() {
                                    return url;
                                }

                                public String getType() {
                                    return type;
                                }
                            }
                        }

                        public static class AssetTag {

                            private String value;

                            public AssetTag() {
                            }

                            public AssetTag(String value) {
                                this.value = value;
                            }

                        }

                        /**
                         * Reference string returned by AssetDetail.getRef; it is null after the
                         * no-arg constructor.
                         */
                        public static class AssetRef {

                            private String value;

                            public AssetRef() {
                            }

                            public AssetRef(String value) {
                                this.value = value;
                            }

                            public String getValue() {
                                return value;
                            }
                        }
                    }
                }
            }
        }
    }
}
