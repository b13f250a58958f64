/*
 * Turns VAST-style XML ad responses into AdExtra objects, and can follow wrapper redirects to
 * build a chain of them. parseVastChain parses the first response with parseVast, then repeatedly
 * fetches the wrapper's ad tag URI through NetApiClient and parses each reply, collecting the
 * results in fetch order. parseVast reads the XML with dom4j and hands each child element to a
 * private helper that builds one model object. The helpers nest: Ad leads to InLine or Wrapper,
 * then to Creatives and Linear, and from there to media, tracking, click and icon parts. The class
 * holds no state, and every method is static.
 */
package com.ss.android.application.article.ad.vast;

import android.text.TextUtils;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.ad.core.AdExtra;
import com.ss.android.ad.core.AdExtra.AdSource;
import com.ss.android.ad.core.AdExtra.AdGroup;
import com.ss.android.ad.core.AdExtra.AdGroup.AdGroupInfo;
import com.ss.android.ad.core.AdExtra.AdGroup.AdGroupInfo.GroupDetail;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.AdInfo;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Label;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Rating;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Layout;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetId;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetRef;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetMeta;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetMeta.MetaItem;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetMeta.MetaKind;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetMeta.MetaName;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetTag;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetChannel;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetChannel.ChannelItem;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetStats;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetStats.StatsId;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetStats.StatsItem;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetStats.StatsTag;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetAction;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetAction.ActionItem;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetAction.ActionItem.ActionSpec;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetAction.ActionItem.ActionBody;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetAction.ActionItem.ActionTag;
import com.ss.android.framework.retrofit.NetApiClient;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class VastParser {
    private static final String TAG = "d";

    /**
     * Private, so the class is used only through its static methods.
     */
    private VastParser() {
    }

    /**
     * Returns the parsed responses in fetch order, the first coming from vastResponse itself. A
     * negative maxRedirects yields null, and zero parses once. A positive value returns null only
     * when the first parse fails; otherwise the list holds one entry for the first response plus
     * one per successful follow-up parse. Example: maxRedirects 2, with a first reply whose Ad is
     * a Wrapper pointing at a reply whose Ad is an InLine, gives two entries, because the second
     * result has no wrapper info and the loop stops.
     */
    public static List<AdExtra> parseVastChain(String vastResponse, int maxRedirects) {
        if (maxRedirects < 0) {
            return null;
        } else if (maxRedirects == 0) {
            List<AdExtra> adExtras = new ArrayList<>();
            AdExtra adExtra = parseVast(vastResponse);
            // The result is added as is, so a failed parse gives a list holding one null element.
            adExtras.add(adExtra);
            return adExtras;
        } else {
            List<AdExtra> adExtras = new ArrayList<>();
            AdExtra adExtra = parseVast(vastResponse);
            // A failed first parse discards the whole chain, even when redirects are allowed.
            if (adExtra == null) {
                return null;
            } else {
                adExtras.add(adExtra);

                // Wrapper info exists only when the first Ad held a Wrapper element; its absence
                // means the first response is already final.
                AdGroupInfo wrapper = adExtra.getGroup() != null
                        ? adExtra.getGroup().getInfo() : null;
                if (wrapper == null) {
                    return adExtras;
                } else {
                    // follow the wrapper's ad tag URI, at most maxRedirects times
                    for (int i = 0; i < maxRedirects && wrapper != null; i++) {
                        // A wrapper without a VASTAdTagURI element has no detail, so there is no
                        // address to follow.
                        GroupDetail adTagUri = wrapper.getDetail();
                        if (adTagUri == null) {
                            break;
                        }
                        // The value held by the detail is the address passed to get below.
                        String url = adTagUri.getValue();
                        try {
                            // The ad tag URI is fetched and the response is parsed. Any exception
                            // the fetch throws is caught below, and that step then adds nothing.
                            url = NetApiClient.getInstance().get(url);
                            adExtra = parseVast(url);
                            // When the parse fails, or the parsed response has no Ad element,
                            // wrapper is not replaced, so the next pass reads the same ad tag URI
                            // again.
                            if (adExtra != null) {
                                adExtras.add(adExtra);
                                if (adExtra.getGroup() != null) {
                                    // An Ad that has no Wrapper gives null here, which ends the
                                    // loop after this step.
                                    wrapper = adExtra.getGroup().getInfo();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return adExtras;
                }
            }
        }
    }

    /**
     * Returns null for any exception thrown while reading or mapping, including malformed XML;
     * otherwise returns an AdExtra whose name is the root's version attribute. Only the first Ad
     * child of the root is read, and the root's own Error children become the sources list.
     */
    public static AdExtra parseVast(String vastXml) {
        AdExtra adExtra;
        try {
            adExtra = new AdExtra();
            SAXReader reader = new SAXReader();
            // external entities resolve to nothing, so the XML cannot pull in files or URLs
            reader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // A null vastXml makes the StringReader constructor throw, and the catch below turns
            // that into a null result.
            Document document = reader.read(new StringReader(vastXml));
            Element rootElement = document.getRootElement();
            if (rootElement == null) {
                return null;
            }
            // A missing version attribute leaves the name null.
            String version = rootElement.attributeValue("version");
            adExtra.setName(version);
            Element adE = rootElement.element("Ad");
            // Only direct children named Error are collected, and parseErrors turns an empty list
            // into null sources.
            List<Element> errorEs = rootElement.elements("Error");
            if (adE == null && errorEs == null) {
                return null;
            }
            if (errorEs != null) {
                adExtra.setSources(parseErrors(errorEs));
            }
            if (adE == null) {
                // A response with errors but no Ad returns with sources set and no group, which
                // parseVastChain treats as the end of the chain.
                return adExtra;
            }
            // The Ad object is set before the AdDetail or Wrapper check, so an Ad element with
            // neither child still yields a non-null but empty Ad.
            adExtra.setGroup(new AdGroup());
            String adId = adE.attributeValue("id");
            Element inLineE = adE.element("InLine");
            Element wrapperE = adE.element("Wrapper");
            // With neither child, the early return comes before the id is stored, so the group
            // keeps no name either.
            if (inLineE == null && wrapperE == null) {
                return adExtra;
            }

            // If one Ad holds both a Wrapper and an AdDetail, both are kept. The chain walker only
            // looks at the wrapper.
            if (wrapperE != null) {
                AdGroupInfo wrapper = parseWrapper(wrapperE);
                adExtra.getGroup().setInfo(wrapper);
            }

            if (inLineE != null) {
                AdDetail inLine = parseInline(inLineE);
                adExtra.getGroup().setDetail(inLine);
            }

            // An empty or missing id leaves the group name unset.
            if (!TextUtils.isEmpty(adId)) {
                adExtra.getGroup().setName(adId);
            }
        } catch (Exception e) {
            return null;
        }

        return adExtra;
    }


    /**
     * Each part comes from a direct child and is null when that child is absent. The parts are
     * passed to the constructor in the order impressions, errors, viewable impression, creatives
     * and ad tag URI.
     */
    private static AdGroupInfo parseWrapper(Element wrapperE) {
        AdGroupInfo wrapper = null;
        if (wrapperE != null) {
            Element adTagUriE = wrapperE.element("VASTAdTagURI");
            List<Element> errorEs = wrapperE.elements("Error");
            Element viewableImpressionE = wrapperE.element("ViewableImpression");
            Element creativesE = wrapperE.element("Creatives");
            List<Element> impressionEs = wrapperE.elements("Impression");
            wrapper = new AdGroupInfo(parseImpressions(impressionEs),
                    parseErrors(errorEs),
                    parseViewableImpression(viewableImpressionE),
                    parseCreatives(creativesE),
                    parseAdTagUri(adTagUriE));
        }

        return wrapper;
    }

    /**
     * An element with blank text still yields a detail holding an empty string, and parseVastChain
     * then passes that string to the fetch.
     */
    private static GroupDetail parseAdTagUri(Element adTagUriE) {
        GroupDetail adTagUri = null;
        if (adTagUriE != null) {
            adTagUri = new GroupDetail(adTagUriE.getTextTrim());
        }
        return adTagUri;
    }

    /**
     * The trimmed text of the AdDetail element itself is stored as the last argument.
     */
    private static AdDetail parseInline(Element inLineE) {
        AdDetail inLine = null;
        if (inLineE != null) {
            Element adTitleE = inLineE.element("AdTitle");
            List<Element> impressionEs = inLineE.elements("Impression");
            Element descriptionE = inLineE.element("Description");
            Element viewableImpressionE = inLineE.element("ViewableImpression");
            Element creativesE = inLineE.element("Creatives");
            List<Element> errorEs = inLineE.elements("Error");
            // Only the first AdTitle, Description, ViewableImpression and Creatives children are
            // read, while every Impression and Error child is collected.
            inLine = new AdDetail(parseAdTitle(adTitleE),
                    parseDescription(descriptionE),
                    parseErrors(errorEs),
                    parseImpressions(impressionEs),
                    parseViewableImpression(viewableImpressionE),
                    parseCreatives(creativesE),
                    inLineE.getTextTrim());
        }
        return inLine;
    }

    /**
     * Returns null for a null or empty list; otherwise one source per Error element in document
     * order. Entries with empty text are kept, unlike in the impression and viewability helpers.
     */
    private static List<AdSource> parseErrors(List<Element> errorEs) {
        List<AdSource> errors = null;
        if (!CollectionUtils.isEmpty(errorEs)) {
            errors = new ArrayList<>();
            for (int i = 0; i < errorEs.size(); i++) {
                AdSource error = new AdSource(errorEs.get(i).getTextTrim());
                errors.add(error);
            }
        }
        return errors;
    }


    /**
     * Keeps the trimmed title text, possibly empty; the result is null only when the element is
     * absent.
     */
    private static AdInfo parseAdTitle(Element adTitleE) {
        AdInfo adTitle = null;
        if (adTitleE != null) {
            adTitle = new AdInfo(adTitleE.getTextTrim());
        }
        return adTitle;
    }

    /**
     * Impressions with blank text are skipped, so input made only of blank Impression elements
     * yields an empty, non-null list. Example: three elements with texts a, empty and b give two
     * ratings.
     */
    private static List<Rating> parseImpressions(List<Element> impressionEs) {
        List<Rating> impressions = null;
        if (!CollectionUtils.isEmpty(impressionEs)) {
            impressions = new ArrayList<>();
            for (int i = 0; i < impressionEs.size(); i++) {
                String text = impressionEs.get(i).getTextTrim();
                if (!TextUtils.isEmpty(text)) {
                    Rating impression = new Rating(text);
                    impressions.add(impression);
                }
            }
        }
        return impressions;
    }

    /**
     * Keeps the trimmed text even if empty; the result is null only when the element is absent.
     */
    private static Label parseDescription(Element descriptionE) {
        Label description = null;
        if (descriptionE != null) {
            description = new Label(descriptionE.getTextTrim());
        }
        return description;
    }

    /**
     * The three viewability lists follow the same filtering as parseImpressions, and the
     * container's own trimmed text is passed as the last argument.
     */
    private static Layout parseViewableImpression(Element viewableImpressionE) {
        Layout viewableImpression = null;
        if (viewableImpressionE != null) {
            List<Element> viewableEs = viewableImpressionE.elements("Viewable");
            List<Element> notViewableEs = viewableImpressionE.elements("NotViewable");
            List<Element> viewUndeterminedEs =
                    viewableImpressionE.elements("ViewUndetermined");
            viewableImpression = new Layout(parseViewables(viewableEs),
                    parseNotViewables(notViewableEs),
                    parseViewUndetermined(viewUndeterminedEs),
                    viewableImpressionE.getTextTrim());
        }
        return viewableImpression;
    }

    /**
     * Builds Title items from Viewable elements, with the same blank-skipping rule as
     * parseImpressions.
     */
    private static List<Layout.Title> parseViewables(List<Element> viewableEs) {
        List<Layout.Title> viewables = null;
        if (!CollectionUtils.isEmpty(viewableEs)) {
            viewables = new ArrayList<>();
            for (int i = 0; i < viewableEs.size(); i++) {
                String text = viewableEs.get(i).getTextTrim();
                if (!TextUtils.isEmpty(text)) {
                    Layout.Title viewable = new Layout.Title(text);
                    viewables.add(viewable);
                }
            }
        }
        return viewables;
    }

    /**
     * Builds Cover items from NotViewable elements, skipping blank text.
     */
    private static List<Layout.Cover> parseNotViewables(List<Element> notViewableEs) {
        List<Layout.Cover> notViewables = null;
        if (!CollectionUtils.isEmpty(notViewableEs)) {
            notViewables = new ArrayList<>();
            for (int i = 0; i < notViewableEs.size(); i++) {
                String text = notViewableEs.get(i).getTextTrim();
                if (!TextUtils.isEmpty(text)) {
                    Layout.Cover notViewable =
                            new Layout.Cover(text);
                    notViewables.add(notViewable);
                }
            }
        }
        return notViewables;
    }

    /**
     * Builds Icon items from ViewUndetermined elements, skipping blank text.
     */
    private static List<Layout.Icon> parseViewUndetermined(List<Element> viewUndeterminedEs) {
        List<Layout.Icon> viewUndetermined = null;
        if (!CollectionUtils.isEmpty(viewUndeterminedEs)) {
            viewUndetermined = new ArrayList<>();
            for (int i = 0; i < viewUndeterminedEs.size(); i++) {
                String text = viewUndeterminedEs.get(i).getTextTrim();
                if (!TextUtils.isEmpty(text)) {
                    Layout.Icon viewUndetermined1 =
                            new Layout.Icon(text);
                    viewUndetermined.add(viewUndetermined1);
                }
            }
        }
        return viewUndetermined;
    }

    /**
     * Returns null when the element is absent or has no Creative children. Otherwise it returns
     * one asset per Creative in document order, each pairing the UniversalAdId with the first
     * Linear child; either of these may be null.
     */
    private static Assets parseCreatives(Element creativesE) {
        Assets creatives = null;
        if (creativesE != null) {
            // The Assets object made here is dropped by either early return below.
            creatives = new Assets();
            List<Element> creativeEs = creativesE.elements("Creative");
            if (CollectionUtils.isEmpty(creativeEs)) {
                return null;
            }
            List<Asset> creativeList = new ArrayList<>();
            for (int i = 0; i < creativeEs.size(); i++) {
                Element creativeE = creativeEs.get(i);
                // A null entry makes the whole method return null, discarding creatives already
                // gathered, rather than skipping that entry.
                if (creativeE == null) {
                    return null;
                }
                Element universalAdIdE = creativeE.element("UniversalAdId");
                Element linearE = creativeE.element("Linear");
                Asset.AssetId universalAdId = parseUniversalAdId(universalAdIdE);
                AssetDetail linear = parseLinear(linearE);
                creativeList.add(new Asset(universalAdId, linear));
            }
            creatives.setAssets(creativeList);
        }
        return creatives;
    }

    /**
     * Each child of the Linear element maps to one helper, and any missing child becomes a null
     * argument. The element's own trimmed text is passed last.
     */
    private static AssetDetail parseLinear(Element linearE) {
        AssetDetail linear = null;
        if (linearE != null) {
            Element durationE = linearE.element("Duration");
            Element mediaFilesE = linearE.element("MediaFiles");
            Element adParametersE = linearE.element("AdParameters");
            Element trackingEventsE = linearE.element("TrackingEvents");
            Element videoClicksE = linearE.element("VideoClicks");
            Element iconsE = linearE.element("Icons");

            linear = new AssetDetail(parseDuration(durationE),
                    parseMediaFiles(mediaFilesE),
                    parseAdParameters(adParametersE),
                    parseTrackingEvents(trackingEventsE),
                    parseVideoClicks(videoClicksE),
                    parseIcons(iconsE),
                    linearE.getTextTrim());
        }
        return linear;
    }


    /**
     * Duration is kept as the raw trimmed string and is not converted to a time value; blank text
     * gives null.
     */
    private static AssetRef parseDuration(Element durationE) {
        AssetRef duration = null;
        if (durationE != null) {
            String text = durationE.getTextTrim();
            if (!TextUtils.isEmpty(text)) {
                duration = new AssetRef(text);
            }
        }
        return duration;
    }

    /**
     * Blank text still produces an id holding an empty string.
     */
    private static Asset.AssetId parseUniversalAdId(Element universalAdIdE) {
        Asset.AssetId universalAdId = null;
        if (universalAdIdE != null) {
            universalAdId = new Asset.AssetId(universalAdIdE.getTextTrim());
        }
        return universalAdId;
    }

    /**
     * Only the first Mezzanine element is read, while every MediaFile and InteractiveCreativeFile
     * child is collected.
     */
    private static AssetMeta parseMediaFiles(Element mediaFilesE) {
        AssetMeta mediaFiles = null;
        if (mediaFilesE != null) {
            List<Element> mediaFileEs = mediaFilesE.elements("MediaFile");
            Element mezzanineE = mediaFilesE.element("Mezzanine");
            List<Element> interactiveCreativeFileEs = mediaFilesE.elements("InteractiveCreativeFile");
            List<MetaItem> mediaFileList =
                    parseMediaFileList(mediaFileEs);
            MetaKind mezzanine = parseMezzanine(mezzanineE);
            List<MetaName> interactiveCreativeFileList =
                    parseInteractiveCreativeFiles(interactiveCreativeFileEs);
            mediaFiles = new AssetMeta(mediaFileList,
                    mezzanine, interactiveCreativeFileList);
        }
        return mediaFiles;
    }

    /**
     * Media files with empty URL text are dropped. Their height, width and type attributes are
     * kept as raw strings, and any of them may be null: height as the item's id, width as its label.
     */
    private static List<MetaItem> parseMediaFileList(List<Element> mediaFileEs) {
        List<MetaItem> mediaFileList = null;
        // Null or empty input gives null rather than an empty list.
        if (CollectionUtils.isEmpty(mediaFileEs)) {
            return null;
        } else {
            mediaFileList = new ArrayList<>();
            for (int i = 0; i < mediaFileEs.size(); i++) {
                Element mediaFileE = mediaFileEs.get(i);
                if (mediaFileE == null) {
                    continue;
                }
                String text = mediaFileE.getTextTrim();
                String height = mediaFileE.attributeValue("height");
                String width = mediaFileE.attributeValue("width");
                String type = mediaFileE.attributeValue("type");
                if (!TextUtils.isEmpty(text)) {
                    // Example: a MediaFile with height 360, width 640, type video/mp4 and text u
                    // becomes an item built from the strings 360, u, 640 and video/mp4, in that
                    // order.
                    MetaItem mediaFile =
                            new MetaItem(height,
                                    text, width, type);
                    mediaFileList.add(mediaFile);
                }
            }
            return mediaFileList;
        }
    }

    /**
     * Blank mezzanine text gives null.
     */
    private static MetaKind parseMezzanine(Element mezzanineE) {
        MetaKind mezzanine = null;
        if (mezzanineE != null) {
            String text = mezzanineE.getTextTrim();
            if (!TextUtils.isEmpty(text)) {
                mezzanine = new MetaKind(text);
            }
        }
        return mezzanine;
    }

    /**
     * Blank file texts are skipped, so input made only of blank entries gives an empty list.
     */
    private static List<MetaName> parseInteractiveCreativeFiles(List<Element> interactiveCreativeFileEs) {
        List<MetaName> interactiveCreativeFileList = null;
        if (!CollectionUtils.isEmpty(interactiveCreativeFileEs)) {
            interactiveCreativeFileList = new ArrayList<>();
            for (int i = 0; i < interactiveCreativeFileEs.size(); i++) {
                Element interactiveCreativeFileE = interactiveCreativeFileEs.get(i);
                String text = interactiveCreativeFileE.getTextTrim();
                if (!TextUtils.isEmpty(text)) {
                    MetaName interactiveCreativeFile =
                            new MetaName(text);
                    interactiveCreativeFileList.add(interactiveCreativeFile);
                }
            }
        }
        return interactiveCreativeFileList;
    }

    /**
     * Parameters are kept as one trimmed string, and blank text gives null.
     */
    private static AssetTag parseAdParameters(Element adParametersE) {
        AssetTag adParameters = null;
        if (adParametersE != null) {
            String text = adParametersE.getTextTrim();
            if (!TextUtils.isEmpty(text)) {
                adParameters = new AssetTag(text);
            }
        }
        return adParameters;
    }

    /**
     * Returns null when the element is absent or has no Tracking children. Otherwise each Tracking
     * element with non-blank text becomes an item carrying its event and offset attributes as raw
     * strings, either of which may be null. If every text is blank, the channel holds an empty
     * list.
     */
    private static AssetChannel parseTrackingEvents(Element trackingEventsE) {
        AssetChannel trackingEvents = null;
        if (trackingEventsE == null) {
            return null;
        }
        List<Element> trackingEs = trackingEventsE.elements("Tracking");
        if (!CollectionUtils.isEmpty(trackingEs)) {
            List<ChannelItem>
                    trackings = new ArrayList<>();
            for (int i = 0; i < trackingEs.size(); i++) {
                String text = trackingEs.get(i).getTextTrim();
                if (!TextUtils.isEmpty(text)) {
                    ChannelItem tracking =
                            new ChannelItem(
                                    trackingEs.get(i).attributeValue("event"),
                                    trackingEs.get(i).attributeValue("offset"),
                                    text);
                    trackings.add(tracking);
                }
            }
            trackingEvents = new AssetChannel(trackings);
        }
        return trackingEvents;
    }

    /**
     * ClickThrough is read once, while ClickTracking and CustomClick are read as lists. Each part
     * is null when absent, and the element's own trimmed text goes last.
     */
    private static AssetStats parseVideoClicks(Element videoClicksE) {
        AssetStats videoClicks = null;
        if (videoClicksE != null) {
            Element clickThroughE = videoClicksE.element("ClickThrough");
            List<Element> clickTrackingEs = videoClicksE.elements("ClickTracking");
            List<Element> customClickEs = videoClicksE.elements("CustomClick");
            videoClicks = new AssetStats(parseClickThrough(clickThroughE),
                    parseClickTrackings(clickTrackingEs),
                    parseCustomClicks(customClickEs),
                    videoClicksE.getTextTrim());
        }
        return videoClicks;
    }

    /**
     * Blank text gives null, so the click-through is either a non-empty string or absent.
     */
    private static StatsId parseClickThrough(Element clickThroughE) {
        StatsId clickThrough = null;
        if (clickThroughE != null) {
            String text = clickThroughE.getTextTrim();
            if (!TextUtils.isEmpty(text)) {
                clickThrough = new StatsId(text);
            }
        }
        return clickThrough;
    }

    /**
     * Blank entries are skipped, as in parseImpressions.
     */
    private static List<StatsItem> parseClickTrackings(List<Element> clickTrackingEs) {
        List<StatsItem> clickTrackings = null;
        if (!CollectionUtils.isEmpty(clickTrackingEs)) {
            clickTrackings = new ArrayList<>();
            for (int i = 0; i < clickTrackingEs.size(); i++) {
                Element clickTrackingE = clickTrackingEs.get(i);
                String text = clickTrackingE.getTextTrim();
                if (!TextUtils.isEmpty(text)) {
                    StatsItem clickTracking
                            = new StatsItem(text);
                    clickTrackings.add(clickTracking);
                }
            }
        }
        return clickTrackings;
    }

    /**
     * Blank entries are skipped, and input made only of blank entries gives an empty list.
     */
    private static List<StatsTag> parseCustomClicks(List<Element> customClickEs) {
        List<StatsTag> customClicks = null;
        if (!CollectionUtils.isEmpty(customClickEs)) {
            customClicks = new ArrayList<>();
            for (int i = 0; i < customClickEs.size(); i++) {
                String text = customClickEs.get(i).getTextTrim();
                if (!TextUtils.isEmpty(text)) {
                    StatsTag customClick
                            = new StatsTag(text);
                    customClicks.add(customClick);
                }
            }
        }
        return customClicks;
    }

    /**
     * Returns null when the element is absent or has no Icon children. Otherwise each Icon becomes
     * one item, in document order, holding its program attribute, its StaticResource, its click
     * data, its view trackings and its own trimmed text.
     */
    private static AssetAction parseIcons(Element iconsE) {
        AssetAction icons = null;
        if (iconsE != null) {
            List<Element> iconEs = iconsE.elements("Icon");
            if (CollectionUtils.isEmpty(iconEs)) {
                return null;
            }
            List<ActionItem>
                    iconList = new ArrayList<>();
            for (int i = 0; i < iconEs.size(); i++) {
                String text = iconEs.get(i).getTextTrim();
                List<Element> viewTrackingEs = iconEs.get(i).elements("IconViewTracking");
                Element iconClicksE = iconEs.get(i).element("IconClicks");
                String iconClickThrough = null;
                List<Element> iconClickTrackingEs = null;
                if (iconClicksE != null) {
                    Element iconClickThroughE = iconClicksE.element("IconClickThrough");
                    // A missing IconClickThrough leaves the click-through null; a present one
                    // keeps its trimmed text even if that text is empty.
                    iconClickThrough = iconClickThroughE != null ? iconClickThroughE.getTextTrim() : null;
                    iconClickTrackingEs = iconClicksE.elements("IconClickTracking");
                }
                List<ActionBody.BodyTag> iconClickTrackings = null;
                if (!CollectionUtils.isEmpty(iconClickTrackingEs)) {
                    iconClickTrackings = new ArrayList<>();
                    for (int j = 0; j < iconClickTrackingEs.size(); j++) {
                        Element iconClickTrackingE = iconClickTrackingEs.get(j);
                        if (iconClickTrackingE == null) {
                            continue;
                        }
                        String trackingUrl = iconClickTrackingE.getTextTrim();
                        // Only null is filtered here, so empty tracking strings are kept, unlike
                        // the TextUtils.isEmpty checks elsewhere in this class.
                        if (trackingUrl == null) {
                            continue;
                        }
                        ActionBody.BodyTag iconClickTracking =
                                new ActionBody.BodyTag(trackingUrl);
                        iconClickTrackings.add(iconClickTracking);
                    }
                }

                List<ActionTag> iconViewTrackings = null;
                if (!CollectionUtils.isEmpty(viewTrackingEs)) {
                    iconViewTrackings = new ArrayList<>();
                    for (int k = 0; k < viewTrackingEs.size(); k++) {
                        Element viewTrackingE = viewTrackingEs.get(k);
                        if (viewTrackingE == null) {
                            continue;
                        }
                        String url = viewTrackingE.getTextTrim();
                        // As with click trackings, empty strings pass this check and are added.
                        if (url == null) {
                            continue;
                        }
                        ActionTag tracking =
                                new ActionTag(url);
                        iconViewTrackings.add(tracking);
                    }
                }
                // Built even when the Icon has no IconClicks element; in that case it holds a name
                // with null text and a null tracking list, rather than being null itself.
                ActionBody iconClicks =
                        new ActionBody(
                                new ActionBody.BodyName(iconClickThrough), iconClickTrackings);

                iconList.add(new ActionItem(
                        iconEs.get(i).attributeValue("program"),
                        parseStaticResource(iconEs.get(i).element("StaticResource")),
                        iconClicks, iconViewTrackings, text
                ));
            }
            icons = new AssetAction(iconList);
        }
        return icons;
    }

    /**
     * Returns null for a missing element. Otherwise it passes the creativeType attribute, possibly
     * null, first and the trimmed text, possibly empty, second.
     */
    private static ActionSpec parseStaticResource(Element staticResourceE) {
        String text = null;
        String creativeType = null;
        if (staticResourceE == null) {
            return null;
        }
        text = staticResourceE.getTextTrim();
        creativeType = staticResourceE.attributeValue("creativeType");
        return new ActionSpec(creativeType, text);
    }
}
