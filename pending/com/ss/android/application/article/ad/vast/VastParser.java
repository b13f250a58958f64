package com.ss.android.application.article.ad.vast;

import android.text.TextUtils;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.ad.core.AdExtra;
import com.ss.android.ad.core.AdExtra.Ad.InLine;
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

    private VastParser() {
    }

    /**
     * Returns null when maxRedirects is negative, or when the first document cannot be parsed and
     * maxRedirects is at least one. Otherwise the list holds the first parsed result, followed by
     * one entry for each later step that parsed.
     */
    public static List<AdExtra> parseVastChain(String vastResponse, int maxRedirects) {
        if (maxRedirects < 0) {
            return null;
        } else if (maxRedirects == 0) {
            List<AdExtra> adExtras = new ArrayList<>();
            AdExtra adExtra = parseVast(vastResponse);
            adExtras.add(adExtra);
            return adExtras;
        } else {
            List<AdExtra> adExtras = new ArrayList<>();
            AdExtra adExtra = parseVast(vastResponse);
            // Unlike the zero-redirect branch, a failed first parse here yields null for the whole
            // chain instead of a list.
            if (adExtra == null) {
                return null;
            } else {
                adExtras.add(adExtra);

                // Only a wrapper ad leads on to another step. An inline ad, or a document with
                // only Error elements, ends the chain after one entry.
                AdExtra.Ad.Wrapper wrapper = adExtra.getAd() != null
                        ? adExtra.getAd().getWrapper() : null;
                if (wrapper == null) {
                    return adExtras;
                } else {
                    // follow the wrapper's ad tag URI, at most maxRedirects times
                    for (int i = 0; i < maxRedirects && wrapper != null; i++) {
                        // A wrapper without a VASTAdTagURI gives nothing to follow, so the chain
                        // stops early with what has been collected.
                        AdExtra.Ad.Wrapper.AdTagUri adTagUri = wrapper.getAdTagUri();
                        if (adTagUri == null) {
                            break;
                        }
                        String url = adTagUri.getUrl();
                        try {
                            // The ad tag text goes through the network client's parameter
                            // substitution before it is parsed. Any exception it throws is caught
                            // below, and that step then adds nothing.
                            url = NetApiClient.getInstance().parseParams(url);
                            adExtra = parseVast(url);
                            // A null result adds no entry and leaves the wrapper unchanged, so the
                            // next pass uses the same ad tag again. The loop bound alone stops the
                            // repeats: with maxRedirects = 3, at most three further steps run.
                            if (adExtra != null) {
                                adExtras.add(adExtra);
                                // When the new result has no Ad, the previous wrapper is kept
                                // rather than cleared.
                                if (adExtra.getAd() != null) {
                                    wrapper = adExtra.getAd().getWrapper();
                                }
                            }
                        } catch (Exception e) {
                            // A failure in one step is only logged. The loop goes on, and entries
                            // already collected are still returned.
                            e.printStackTrace();
                        }
                    }
                    return adExtras;
                }
            }
        }
    }

    /**
     * Parses one VAST document into an AdExtra. Any parse or mapping exception gives null, and so
     * does a document with no root. The version attribute is recorded before anything else is
     * checked.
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
                    // Every external entity resolves to an empty input, so a DOCTYPE reference
                    // adds nothing to the parsed tree.
                    return new InputSource(new StringReader(""));
                }
            });
            Document document = reader.read(new StringReader(vastXml));
            Element rootElement = document.getRootElement();
            if (rootElement == null) {
                return null;
            }
            String version = rootElement.attributeValue("version");
            adExtra.setVersion(version);
            Element adE = rootElement.element("Ad");
            List<Element> errorEs = rootElement.elements("Error");
            // A document with neither an Ad nor an Error list is treated as unusable.
            if (adE == null && errorEs == null) {
                return null;
            }
            if (errorEs != null) {
                adExtra.setErrors(parseErrors(errorEs));
            }
            // An error-only response still returns an AdExtra: it carries the version and errors,
            // and its Ad stays null.
            if (adE == null) {
                return adExtra;
            }
            // The Ad object is set before the InLine or Wrapper check, so an Ad element with
            // neither child still yields a non-null but empty Ad.
            adExtra.setAd(new AdExtra.Ad());
            String adId = adE.attributeValue("id");
            Element inLineE = adE.element("InLine");
            Element wrapperE = adE.element("Wrapper");
            if (inLineE == null && wrapperE == null) {
                return adExtra;
            }

            // If one Ad holds both a Wrapper and an InLine, both are kept. The chain walker only
            // looks at the wrapper.
            if (wrapperE != null) {
                AdExtra.Ad.Wrapper wrapper = parseWrapper(wrapperE);
                adExtra.getAd().setWrapper(wrapper);
            }

            if (inLineE != null) {
                InLine inLine = parseInline(inLineE);
                adExtra.getAd().setInLine(inLine);
            }

            // An empty or missing id attribute leaves the Ad id unset rather than set to an empty
            // string.
            if (!TextUtils.isEmpty(adId)) {
                adExtra.getAd().setId(adId);
            }
        } catch (Exception e) {
            return null;
        }

        return adExtra;
    }


    /**
     * Builds a wrapper from its child elements. Each missing child becomes null in the result, and
     * the wrapper itself is never null here once the element exists.
     */
    private static AdExtra.Ad.Wrapper parseWrapper(Element wrapperE) {
        AdExtra.Ad.Wrapper wrapper = null;
        if (wrapperE != null) {
            Element adTagUriE = wrapperE.element("VASTAdTagURI");
            List<Element> errorEs = wrapperE.elements("Error");
            Element viewableImpressionE = wrapperE.element("ViewableImpression");
            Element creativesE = wrapperE.element("Creatives");
            List<Element> impressionEs = wrapperE.elements("Impression");
            wrapper = new AdExtra.Ad.Wrapper(parseImpressions(impressionEs),
                    parseErrors(errorEs),
                    parseViewableImpression(viewableImpressionE),
                    parseCreatives(creativesE),
                    parseAdTagUri(adTagUriE));
        }

        return wrapper;
    }

    private static AdExtra.Ad.Wrapper.AdTagUri parseAdTagUri(Element adTagUriE) {
        AdExtra.Ad.Wrapper.AdTagUri adTagUri = null;
        if (adTagUriE != null) {
            // The URI is kept as trimmed text only and is not checked here. An empty element gives
            // an AdTagUri holding an empty string, not null.
            adTagUri = new AdExtra.Ad.Wrapper.AdTagUri(adTagUriE.getTextTrim());
        }
        return adTagUri;
    }

    /**
     * The trimmed text of the InLine element itself is stored as the last argument.
     */
    private static InLine parseInline(Element inLineE) {
        InLine inLine = null;
        if (inLineE != null) {
            Element adTitleE = inLineE.element("AdTitle");
            List<Element> impressionEs = inLineE.elements("Impression");
            Element descriptionE = inLineE.element("Description");
            Element viewableImpressionE = inLineE.element("ViewableImpression");
            Element creativesE = inLineE.element("Creatives");
            List<Element> errorEs = inLineE.elements("Error");
            inLine = new InLine(parseAdTitle(adTitleE),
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
     * Returns null, not an empty list, when there are no Error elements. Empty-text errors are
     * still kept, unlike impressions and tracking URLs.
     */
    private static List<AdExtra.Error> parseErrors(List<Element> errorEs) {
        List<AdExtra.Error> errors = null;
        if (!CollectionUtils.isEmpty(errorEs)) {
            errors = new ArrayList<>();
            for (int i = 0; i < errorEs.size(); i++) {
                AdExtra.Error error = new AdExtra.Error(errorEs.get(i).getTextTrim());
                errors.add(error);
            }
        }
        return errors;
    }


    private static InLine.AdTitle parseAdTitle(Element adTitleE) {
        InLine.AdTitle adTitle = null;
        if (adTitleE != null) {
            adTitle = new InLine.AdTitle(adTitleE.getTextTrim());
        }
        return adTitle;
    }

    /**
     * Returns null for no elements. If every element has empty text, the result is an empty list,
     * not null.
     */
    private static List<InLine.Impression> parseImpressions(List<Element> impressionEs) {
        List<InLine.Impression> impressions = null;
        if (!CollectionUtils.isEmpty(impressionEs)) {
            impressions = new ArrayList<>();
            for (int i = 0; i < impressionEs.size(); i++) {
                String text = impressionEs.get(i).getTextTrim();
                if (!TextUtils.isEmpty(text)) {
                    InLine.Impression impression = new InLine.Impression(text);
                    impressions.add(impression);
                }
            }
        }
        return impressions;
    }

    private static InLine.Description parseDescription(Element descriptionE) {
        InLine.Description description = null;
        if (descriptionE != null) {
            description = new InLine.Description(descriptionE.getTextTrim());
        }
        return description;
    }

    /**
     * The three viewability lists are each null when absent, following the same null-versus-empty
     * rule as impressions.
     */
    private static InLine.ViewableImpression parseViewableImpression(Element viewableImpressionE) {
        InLine.ViewableImpression viewableImpression = null;
        if (viewableImpressionE != null) {
            List<Element> viewableEs = viewableImpressionE.elements("Viewable");
            List<Element> notViewableEs = viewableImpressionE.elements("NotViewable");
            List<Element> viewUndeterminedEs =
                    viewableImpressionE.elements("ViewUndetermined");
            viewableImpression = new InLine.ViewableImpression(parseViewables(viewableEs),
                    parseNotViewables(notViewableEs),
                    parseViewUndetermined(viewUndeterminedEs),
                    viewableImpressionE.getTextTrim());
        }
        return viewableImpression;
    }

    private static List<InLine.ViewableImpression.Viewable> parseViewables(List<Element> viewableEs) {
        List<InLine.ViewableImpression.Viewable> viewables = null;
        if (!CollectionUtils.isEmpty(viewableEs)) {
            viewables = new ArrayList<>();
            for (int i = 0; i < viewableEs.size(); i++) {
                String text = viewableEs.get(i).getTextTrim();
                if (!TextUtils.isEmpty(text)) {
                    InLine.ViewableImpression.Viewable viewable = new InLine.ViewableImpression.Viewable(text);
                    viewables.add(viewable);
                }
            }
        }
        return viewables;
    }

    private static List<InLine.ViewableImpression.NotViewable> parseNotViewables(List<Element> notViewableEs) {
        List<InLine.ViewableImpression.NotViewable> notViewables = null;
        if (!CollectionUtils.isEmpty(notViewableEs)) {
            notViewables = new ArrayList<>();
            for (int i = 0; i < notViewableEs.size(); i++) {
                String text = notViewableEs.get(i).getTextTrim();
                if (!TextUtils.isEmpty(text)) {
                    InLine.ViewableImpression.NotViewable notViewable =
                            new InLine.ViewableImpression.NotViewable(text);
                    notViewables.add(notViewable);
                }
            }
        }
        return notViewables;
    }

    private static List<InLine.ViewableImpression.ViewUndetermined> parseViewUndetermined(List<Element> viewUndeterminedEs) {
        List<InLine.ViewableImpression.ViewUndetermined> viewUndetermined = null;
        if (!CollectionUtils.isEmpty(viewUndeterminedEs)) {
            viewUndetermined = new ArrayList<>();
            for (int i = 0; i < viewUndeterminedEs.size(); i++) {
                String text = viewUndeterminedEs.get(i).getTextTrim();
                if (!TextUtils.isEmpty(text)) {
                    InLine.ViewableImpression.ViewUndetermined viewUndetermined1 =
                            new InLine.ViewableImpression.ViewUndetermined(text);
                    viewUndetermined.add(viewUndetermined1);
                }
            }
        }
        return viewUndetermined;
    }

    /**
     * A Creatives element with no Creative children gives null, not an empty Creatives object.
     */
    private static InLine.Creatives parseCreatives(Element creativesE) {
        InLine.Creatives creatives = null;
        if (creativesE != null) {
            creatives = new InLine.Creatives();
            List<Element> creativeEs = creativesE.elements("Creative");
            if (CollectionUtils.isEmpty(creativeEs)) {
                return null;
            }
            List<InLine.Creatives.Creative> creativeList = new ArrayList<>();
            for (int i = 0; i < creativeEs.size(); i++) {
                Element creativeE = creativeEs.get(i);
                // A null entry drops the whole Creatives result rather than skipping that
                // creative.
                if (creativeE == null) {
                    return null;
                }
                Element universalAdIdE = creativeE.element("UniversalAdId");
                Element linearE = creativeE.element("Linear");
                InLine.Creatives.Creative.UniversalAdId universalAdId = parseUniversalAdId(universalAdIdE);
                InLine.Creatives.Creative.Linear linear = parseLinear(linearE);
                // A creative is kept even when it has neither a UniversalAdId nor a Linear child;
                // both then stay null.
                creativeList.add(new InLine.Creatives.Creative(universalAdId, linear));
            }
            creatives.setCreativeList(creativeList);
        }
        return creatives;
    }

    private static InLine.Creatives.Creative.Linear parseLinear(Element linearE) {
        InLine.Creatives.Creative.Linear linear = null;
        if (linearE != null) {
            Element durationE = linearE.element("Duration");
            Element mediaFilesE = linearE.element("MediaFiles");
            Element adParametersE = linearE.element("AdParameters");
            Element trackingEventsE = linearE.element("TrackingEvents");
            Element videoClicksE = linearE.element("VideoClicks");
            Element iconsE = linearE.element("Icons");

            linear = new InLine.Creatives.Creative.Linear(parseDuration(durationE),
                    parseMediaFiles(mediaFilesE),
                    parseAdParameters(adParametersE),
                    parseTrackingEvents(trackingEventsE),
                    parseVideoClicks(videoClicksE),
                    parseIcons(iconsE),
                    linearE.getTextTrim());
        }
        return linear;
    }


    private static InLine.Creatives.Creative.Linear.Duration parseDuration(Element durationE) {
        InLine.Creatives.Creative.Linear.Duration duration = null;
        if (durationE != null) {
            String text = durationE.getTextTrim();
            if (!TextUtils.isEmpty(text)) {
                duration = new InLine.Creatives.Creative.Linear.Duration(text);
            }
        }
        return duration;
    }

    private static InLine.Creatives.Creative.UniversalAdId parseUniversalAdId(Element universalAdIdE) {
        InLine.Creatives.Creative.UniversalAdId universalAdId = null;
        if (universalAdIdE != null) {
            universalAdId = new InLine.Creatives.Creative.UniversalAdId(universalAdIdE.getTextTrim());
        }
        return universalAdId;
    }

    private static InLine.Creatives.Creative.Linear.MediaFiles parseMediaFiles(Element mediaFilesE) {
        InLine.Creatives.Creative.Linear.MediaFiles mediaFiles = null;
        if (mediaFilesE != null) {
            List<Element> mediaFileEs = mediaFilesE.elements("MediaFile");
            Element mezzanineE = mediaFilesE.element("Mezzanine");
            List<Element> interactiveCreativeFileEs = mediaFilesE.elements("InteractiveCreativeFile");
            List<InLine.Creatives.Creative.Linear.MediaFiles.MediaFile> mediaFileList =
                    parseMediaFileList(mediaFileEs);
            InLine.Creatives.Creative.Linear.MediaFiles.Mezzanine mezzanine = parseMezzanine(mezzanineE);
            List<InLine.Creatives.Creative.Linear.MediaFiles.InteractiveCreativeFile> interactiveCreativeFileList =
                    parseInteractiveCreativeFiles(interactiveCreativeFileEs);
            mediaFiles = new InLine.Creatives.Creative.Linear.MediaFiles(mediaFileList,
                    mezzanine, interactiveCreativeFileList);
        }
        return mediaFiles;
    }

    /**
     * Media files with empty URL text are dropped. Their height, width and type attributes are
     * kept as raw strings, and any of them may be null.
     */
    private static List<InLine.Creatives.Creative.Linear.MediaFiles.MediaFile> parseMediaFileList(List<Element> mediaFileEs) {
        List<InLine.Creatives.Creative.Linear.MediaFiles.MediaFile> mediaFileList = null;
        if (CollectionUtils.isEmpty(mediaFileEs)) {
            return null;
        } else {
            mediaFileList = new ArrayList<>();
            for (int i = 0; i < mediaFileEs.size(); i++) {
                Element mediaFileE = mediaFileEs.get(i);
                // Null entries are skipped here, whereas parseCreatives gives up on the whole
                // list.
                if (mediaFileE == null) {
                    continue;
                }
                String text = mediaFileE.getTextTrim();
                String height = mediaFileE.attributeValue("height");
                String width = mediaFileE.attributeValue("width");
                String type = mediaFileE.attributeValue("type");
                if (!TextUtils.isEmpty(text)) {
                    InLine.Creatives.Creative.Linear.MediaFiles.MediaFile mediaFile =
                            new InLine.Creatives.Creative.Linear.MediaFiles.MediaFile(height,
                                    width, type, text);
                    mediaFileList.add(mediaFile);
                }
            }
            return mediaFileList;
        }
    }

    private static InLine.Creatives.Creative.Linear.MediaFiles.Mezzanine parseMezzanine(Element mezzanineE) {
        InLine.Creatives.Creative.Linear.MediaFiles.Mezzanine mezzanine = null;
        if (mezzanineE != null) {
            String text = mezzanineE.getTextTrim();
            if (!TextUtils.isEmpty(text)) {
                mezzanine = new InLine.Creatives.Creative.Linear.MediaFiles.Mezzanine(text);
            }
        }
        return mezzanine;
    }

    private static List<InLine.Creatives.Creative.Linear.MediaFiles.InteractiveCreativeFile> parseInteractiveCreativeFiles(List<Element> interactiveCreativeFileEs) {
        List<InLine.Creatives.Creative.Linear.MediaFiles.InteractiveCreativeFile> interactiveCreativeFileList = null;
        if (!CollectionUtils.isEmpty(interactiveCreativeFileEs)) {
            interactiveCreativeFileList = new ArrayList<>();
            for (int i = 0; i < interactiveCreativeFileEs.size(); i++) {
                Element interactiveCreativeFileE = interactiveCreativeFileEs.get(i);
                // Entries are read without a null check, unlike the media file loop above.
                String text = interactiveCreativeFileE.getTextTrim();
                if (!TextUtils.isEmpty(text)) {
                    InLine.Creatives.Creative.Linear.MediaFiles.InteractiveCreativeFile interactiveCreativeFile =
                            new InLine.Creatives.Creative.Linear.MediaFiles.InteractiveCreativeFile(text);
                    interactiveCreativeFileList.add(interactiveCreativeFile);
                }
            }
        }
        return interactiveCreativeFileList;
    }

    private static InLine.Creatives.Creative.Linear.AdParameters parseAdParameters(Element adParametersE) {
        InLine.Creatives.Creative.Linear.AdParameters adParameters = null;
        if (adParametersE != null) {
            String text = adParametersE.getTextTrim();
            if (!TextUtils.isEmpty(text)) {
                adParameters = new InLine.Creatives.Creative.Linear.AdParameters(text);
            }
        }
        return adParameters;
    }

    /**
     * A TrackingEvents element without Tracking children gives null. If every Tracking has empty
     * text, the result wraps an empty list.
     */
    private static InLine.Creatives.Creative.Linear.TrackingEvents parseTrackingEvents(Element trackingEventsE) {
        InLine.Creatives.Creative.Linear.TrackingEvents trackingEvents = null;
        if (trackingEventsE == null) {
            return null;
        }
        List<Element> trackingEs = trackingEventsE.elements("Tracking");
        if (!CollectionUtils.isEmpty(trackingEs)) {
            List<InLine.Creatives.Creative.Linear.TrackingEvents.Tracking>
                    trackings = new ArrayList<>();
            for (int i = 0; i < trackingEs.size(); i++) {
                String text = trackingEs.get(i).getTextTrim();
                if (!TextUtils.isEmpty(text)) {
                    InLine.Creatives.Creative.Linear.TrackingEvents.Tracking tracking =
                            new InLine.Creatives.Creative.Linear.TrackingEvents.Tracking(
                                    trackingEs.get(i).attributeValue("event"),
                                    trackingEs.get(i).attributeValue("offset"),
                                    text);
                    trackings.add(tracking);
                }
            }
            // The tracking list is built only inside this branch, so the container exists only
            // when at least one Tracking element was present.
            trackingEvents = new InLine.Creatives.Creative.Linear.TrackingEvents(trackings);
        }
        return trackingEvents;
    }

    private static InLine.Creatives.Creative.Linear.VideoClicks parseVideoClicks(Element videoClicksE) {
        InLine.Creatives.Creative.Linear.VideoClicks videoClicks = null;
        if (videoClicksE != null) {
            Element clickThroughE = videoClicksE.element("ClickThrough");
            List<Element> clickTrackingEs = videoClicksE.elements("ClickTracking");
            List<Element> customClickEs = videoClicksE.elements("CustomClick");
            // Each click part is null when its element is missing or, for a single ClickThrough,
            // when its text is empty.
            videoClicks = new InLine.Creatives.Creative.Linear.VideoClicks(parseClickThrough(clickThroughE),
                    parseClickTrackings(clickTrackingEs),
                    parseCustomClicks(customClickEs),
                    videoClicksE.getTextTrim());
        }
        return videoClicks;
    }

    private static InLine.Creatives.Creative.Linear.VideoClicks.ClickThrough parseClickThrough(Element clickThroughE) {
        InLine.Creatives.Creative.Linear.VideoClicks.ClickThrough clickThrough = null;
        if (clickThroughE != null) {
            String text = clickThroughE.getTextTrim();
            if (!TextUtils.isEmpty(text)) {
                clickThrough = new InLine.Creatives.Creative.Linear.VideoClicks.ClickThrough(text);
            }
        }
        return clickThrough;
    }

    private static List<InLine.Creatives.Creative.Linear.VideoClicks.ClickTracking> parseClickTrackings(List<Element> clickTrackingEs) {
        List<InLine.Creatives.Creative.Linear.VideoClicks.ClickTracking> clickTrackings = null;
        if (!CollectionUtils.isEmpty(clickTrackingEs)) {
            clickTrackings = new ArrayList<>();
            for (int i = 0; i < clickTrackingEs.size(); i++) {
                Element clickTrackingE = clickTrackingEs.get(i);
                String text = clickTrackingE.getTextTrim();
                if (!TextUtils.isEmpty(text)) {
                    InLine.Creatives.Creative.Linear.VideoClicks.ClickTracking clickTracking
                            = new InLine.Creatives.Creative.Linear.VideoClicks.ClickTracking(text);
                    clickTrackings.add(clickTracking);
                }
            }
        }
        return clickTrackings;
    }

    private static List<InLine.Creatives.Creative.Linear.VideoClicks.CustomClick> parseCustomClicks(List<Element> customClickEs) {
        List<InLine.Creatives.Creative.Linear.VideoClicks.CustomClick> customClicks = null;
        if (!CollectionUtils.isEmpty(customClickEs)) {
            customClicks = new ArrayList<>();
            for (int i = 0; i < customClickEs.size(); i++) {
                String text = customClickEs.get(i).getTextTrim();
                if (!TextUtils.isEmpty(text)) {
                    InLine.Creatives.Creative.Linear.VideoClicks.CustomClick customClick
                            = new InLine.Creatives.Creative.Linear.VideoClicks.CustomClick(text);
                    customClicks.add(customClick);
                }
            }
        }
        return customClicks;
    }

    /**
     * An Icons element with no Icon children gives null. Otherwise there is one Icon for each
     * element, with no filtering on empty text.
     */
    private static InLine.Creatives.Creative.Linear.Icons parseIcons(Element iconsE) {
        InLine.Creatives.Creative.Linear.Icons icons = null;
        if (iconsE != null) {
            List<Element> iconEs = iconsE.elements("Icon");
            if (CollectionUtils.isEmpty(iconEs)) {
                return null;
            }
            List<InLine.Creatives.Creative.Linear.Icons.Icon>
                    iconList = new ArrayList<>();
            for (int i = 0; i < iconEs.size(); i++) {
                String text = iconEs.get(i).getTextTrim();
                List<Element> viewTrackingEs = iconEs.get(i).elements("IconViewTracking");
                Element iconClicksE = iconEs.get(i).element("IconClicks");
                String iconClickThrough = null;
                List<Element> iconClickTrackingEs = null;
                if (iconClicksE != null) {
                    Element iconClickThroughE = iconClicksE.element("IconClickThrough");
                    // The click-through text is taken as is. An empty IconClickThrough stays an
                    // empty string, not null.
                    iconClickThrough = iconClickThroughE != null ? iconClickThroughE.getTextTrim() : null;
                    iconClickTrackingEs = iconClicksE.elements("IconClickTracking");
                }
                List<InLine.Creatives.Creative.Linear.Icons.Icon.IconClicks.IconClickTracking> iconClickTrackings = null;
                if (!CollectionUtils.isEmpty(iconClickTrackingEs)) {
                    iconClickTrackings = new ArrayList<>();
                    for (int j = 0; j < iconClickTrackingEs.size(); j++) {
                        Element iconClickTrackingE = iconClickTrackingEs.get(j);
                        if (iconClickTrackingE == null) {
                            continue;
                        }
                        String str = iconClickTrackingE.getTextTrim();
                        // Only null text is skipped. Empty tracking URLs are kept, unlike the
                        // lists parsed elsewhere in this class.
                        if (str == null) {
                            continue;
                        }
                        InLine.Creatives.Creative.Linear.Icons.Icon.IconClicks.IconClickTracking iconClickTracking =
                                new InLine.Creatives.Creative.Linear.Icons.Icon.IconClicks.IconClickTracking(str);
                        iconClickTrackings.add(iconClickTracking);
                    }
                }

                List<InLine.Creatives.Creative.Linear.Icons.Icon.IconViewTracking> iconViewTrackings = null;
                if (!CollectionUtils.isEmpty(viewTrackingEs)) {
                    iconViewTrackings = new ArrayList<>();
                    for (int z = 0; z < viewTrackingEs.size(); z++) {
                        Element viewTrackingE = viewTrackingEs.get(z);
                        if (viewTrackingE == null) {
                            continue;
                        }
                        String url = viewTrackingE.getTextTrim();
                        if (url == null) {
                            continue;
                        }
                        InLine.Creatives.Creative.Linear.Icons.Icon.IconViewTracking tracking =
                                new InLine.Creatives.Creative.Linear.Icons.Icon.IconViewTracking(url);
                        iconViewTrackings.add(tracking);
                    }
                }
                // IconClicks is always built, even with no IconClicks element; its click-through
                // then wraps null and its tracking list is null.
                InLine.Creatives.Creative.Linear.Icons.Icon.IconClicks iconClicks =
                        new InLine.Creatives.Creative.Linear.Icons.Icon.IconClicks(
                                new InLine.Creatives.Creative.Linear.Icons.Icon.IconClicks
                                        .IconClickThrough(iconClickThrough), iconClickTrackings);

                iconList.add(new InLine.Creatives.Creative.Linear.Icons.Icon(
                        iconEs.get(i).attributeValue("program"),
                        parseStaticResource(iconEs.get(i).element("StaticResource")),
                        iconClicks, iconViewTrackings, text
                ));
            }
            icons = new InLine.Creatives.Creative.Linear.Icons(iconList);
        }
        return icons;
    }

    /**
     * Returns null only when the element is absent. A present element keeps its creativeType
     * attribute and trimmed text, even if they are empty or null.
     */
    private static InLine.Creatives.Creative.Linear.Icons.Icon.StaticResource parseStaticResource(Element staticResourceE) {
        String text = null;
        String creativeType = null;
        if (staticResourceE == null) {
            return null;
        }
        text = staticResourceE.getTextTrim();
        creativeType = staticResourceE.attributeValue("creativeType");
        return new InLine.Creatives.Creative.Linear.Icons.Icon.StaticResource(creativeType, text);
    }
}
