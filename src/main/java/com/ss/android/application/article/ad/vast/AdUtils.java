/*
 * Reads fields out of the nested AdExtra tree. The tree has a header branch (AdGroup to AdDetail)
 * and a secondary branch (AdGroup to AdGroupInfo), and each branch holds a list of Asset items
 * whose AssetDetail carries action, channel, meta and stats parts. The read paths check each level
 * for null and return null or an empty result when a level is absent. selectNativeAd picks a
 * header-only ad and fills a missing icon or AdChoices entry by moving an ActionItem from another
 * ad, using builders that create absent levels of the tree as they go. The time parsers turn
 * percent, H:M:S and H:M:S.ms strings into milliseconds, and buildAdItems pairs them with channel
 * entries to produce VastWrapperLoader.Item objects.
 */
package com.ss.android.application.article.ad.vast;

import android.text.TextUtils;

import com.ss.android.ad.core.AdExtra;
import com.ss.android.ad.core.AdExtra.AdGroup;
import com.ss.android.ad.core.AdExtra.AdGroup.AdGroupInfo;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.AdInfo;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Label;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetRef;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetMeta;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetMeta.MetaItem;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetChannel;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetChannel.ChannelItem;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetAction;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetAction.ActionItem;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetAction.ActionItem.ActionBody;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetAction.ActionItem.ActionBody.BodyName;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetAction.ActionItem.ActionBody.BodyTag;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetAction.ActionItem.ActionSpec;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetStats;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetStats.StatsId;
import com.ss.android.ad.core.AdExtra.AdGroup.AdDetail.Assets.Asset.AssetDetail.AssetStats.StatsItem;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static and the class has no fields, so calls share nothing except the AdExtra
 * objects passed in, which the transfer helpers change in place.
 */
public class AdUtils {
    // Picks the first ad that has only header data and borrows missing icon / AdChoices assets from the others.
    public static AdExtra selectNativeAd(List<AdExtra> ads) {
        // A null or empty list returns null before any selection work starts.
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(ads)) {
            return null;
        }

        // Any exception during selection or transfer, such as a NullPointerException from a null
        // element met before a match, makes the call return null; transfers already done stay
        // applied to the ads.
        try {
            AdExtra selectedAd = null;
            for (int i = 0; i < ads.size(); i++) {
                AdExtra a = ads.get(i);
                // The first match in list order wins, so any later header-only ads are ignored.
                if (a.getGroup() != null && a.getGroup().getDetail() != null) {
                    if (a.getGroup().getInfo() == null) {
                        selectedAd = a;
                        break;
                    }
                }
            }
            if (selectedAd == null) {
                return null;
            }

            // Both URLs are read before any transfer, so moving the icon cannot change whether the
            // AdChoices transfer runs.
            String icon = AdUtils.getIconUrl(selectedAd);
            String choices = AdUtils.getAdChoicesUrl(selectedAd);

            if (TextUtils.isEmpty(icon)) {
                // With one ad there is nothing to borrow from. The loop visits every index,
                // including the selected ad itself, and stops at the first ad that yields an entry
                // with the key.
                if (ads.size() > 1) {
                    for (int i = 0; i < ads.size(); i++) {
                        boolean success = transferAsset(selectedAd, ads.get(i), "icon");
                        if (success) {
                            break;
                        }
                    }
                }
            }

            if (TextUtils.isEmpty(choices)) {
                if (ads.size() > 1) {
                    for (int i = 0; i < ads.size(); i++) {
                        boolean success = transferAsset(selectedAd, ads.get(i), "AdChoices");
                        if (success) {
                            break;
                        }
                    }
                }
            }

            return selectedAd;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Moves one ActionItem whose id equals key from source to target. The item is appended to the
     * action list of the first Asset in the target's AdDetail branch, and the same object, not a
     * copy, is then removed from the source's AdGroupInfo branch. Returns false without changing
     * either ad when the source has no action container, has an empty one, or has no item with
     * that id.
     */
    private static boolean transferAsset(AdExtra target, AdExtra source, String key) {
        // The lookup goes through findAssetContainer, which reads the AdDetail branch whenever the
        // source has one and reads the AdGroupInfo branch only otherwise.
        AssetAction assetContainer = findAssetContainer(source);
        if (assetContainer == null) {
            return false;
        }

        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(assetContainer.getItems())) {
            return false;
        }

        ActionItem asset = findAssetByKey(assetContainer, key);
        if (asset != null) {
            // Creates the target's AdGroup, AdDetail, Assets, first Asset, AssetDetail,
            // AssetAction and item list as needed, so the append never meets a null.
            List<ActionItem> primaryAssets = getPrimaryAssets(target);
            primaryAssets.add(asset);

            // The removal goes through the secondary branch. getSecondaryAssets builds any missing
            // AdGroup, AdGroupInfo, item list, item, assets and container on the source, so a
            // source without that branch gains an empty one here.
            List<ActionItem> secondaryAssets = getSecondaryAssets(source);
            // List.remove matches by equals and changes the list only if the entry is in it; true
            // is returned either way.
            secondaryAssets.remove(asset);
            return true;
        }
        return false;
    }

    /**
     * Attaches an empty list when none exists, so whatever the caller adds to the returned list is
     * stored in the ad's tree.
     */
    private static List<ActionItem> getPrimaryAssets(AdExtra ad) {
        AssetAction container = getPrimaryAssetContainer(ad);
        List<ActionItem> assets = container.getItems();
        if (assets == null) {
            assets = new ArrayList<>();
            container.setItems(assets);
        }
        return assets;
    }

    /**
     * Same lazy pattern as getPrimaryAssets, applied to the AdGroupInfo branch.
     */
    private static List<ActionItem> getSecondaryAssets(AdExtra ad) {
        AssetAction container = getSecondaryAssetContainer(ad);
        List<ActionItem> assets = container.getItems();
        if (assets == null) {
            assets = new ArrayList<>();
            container.setItems(assets);
        }
        return assets;
    }

    /**
     * Mirrors getPrimaryAssetContainer on the secondary branch and likewise never returns null.
     */
    private static AssetAction getSecondaryAssetContainer(AdExtra ad) {
        AssetDetail adAssets = getSecondaryAdData(ad);
        AssetAction container = adAssets.getAction();
        if (container == null) {
            container = new AssetAction();
            adAssets.setAction(container);
        }
        return container;
    }

    /**
     * Never returns null: a missing AssetAction is created and stored on the AssetDetail before it
     * is returned.
     */
    private static AssetAction getPrimaryAssetContainer(AdExtra ad) {
        AssetDetail adAssets = getPrimaryAdData(ad);
        AssetAction container = adAssets.getAction();
        if (container == null) {
            container = new AssetAction();
            adAssets.setAction(container);
        }
        return container;
    }

    /**
     * Walks AdGroup to AdGroupInfo, then the item list, the first item and its AssetDetail, creating
     * each missing level. An empty item list gets one new Asset, so later calls reuse that same
     * item.
     */
    private static AssetDetail getSecondaryAdData(AdExtra ad) {
        AdGroup adData = ad.getGroup();
        if (adData == null) {
            adData = new AdGroup();
            ad.setGroup(adData);
        }

        AdGroupInfo adSecondary = adData.getInfo();
        if (adSecondary == null) {
            adSecondary = new AdGroupInfo();
            adData.setInfo(adSecondary);
        }

        Assets itemList = adSecondary.getAssets();
        if (itemList == null) {
            itemList = new Assets();
            adSecondary.setAssets(itemList);
        }

        // Each new level is set on its parent right away, so everything built here stays in the ad
        // after the call.
        List<Asset> items = itemList.getAssets();
        if (items == null) {
            items = new ArrayList<>();
            itemList.setAssets(items);
        }

        Asset adItem = null;
        if (items.size() > 0) {
            adItem = items.get(0);
        }
        if (adItem == null) {
            adItem = new Asset();
            items.add(adItem);
        }

        AssetDetail assets = adItem.getDetail();
        if (assets == null) {
            assets = new AssetDetail();
            adItem.setDetail(assets);
        }
        return assets;
    }

    /**
     * Walks AdGroup to AdDetail, then the item list, the first item and its AssetDetail, creating each
     * missing level. Only the item at index 0 is used; a missing item is appended to the list.
     */
    private static AssetDetail getPrimaryAdData(AdExtra ad) {
        AdGroup adData = ad.getGroup();
        if (adData == null) {
            adData = new AdGroup();
            ad.setGroup(adData);
        }
        AdDetail adHeader = adData.getDetail();
        if (adHeader == null) {
            adHeader = new AdDetail();
            adData.setDetail(adHeader);
        }
        Assets itemList = adHeader.getAssets();
        if (itemList == null) {
            itemList = new Assets();
            adHeader.setAssets(itemList);
        }

        List<Asset> items = itemList.getAssets();
        if (items == null) {
            items = new ArrayList<>();
            itemList.setAssets(items);
        }

        Asset adItem = null;
        if (items.size() > 0) {
            adItem = items.get(0);
        }
        if (adItem == null) {
            adItem = new Asset();
            items.add(adItem);
        }

        AssetDetail assets = adItem.getDetail();
        if (assets == null) {
            assets = new AssetDetail();
            adItem.setDetail(assets);
        }
        return assets;
    }

    /**
     * Returns true as soon as at least one non-null ad carries AdGroup. Whether that data holds a
     * header or secondary content is not checked.
     */
    public static boolean hasAdInfo(List<AdExtra> ads) {
        // A null or empty list gives false.
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(ads)) {
            return false;
        }

        List<AdGroup> datas = new ArrayList<>();
        for (int i = 0; i < ads.size(); i++) {
            AdExtra a = ads.get(i);
            if (a != null && a.getGroup() != null) {
                datas.add(a.getGroup());
            }
        }

        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(datas)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the first non-empty AssetRef value among the AdDetail items, scanning in list order
     * and skipping null items and details. The AdGroupInfo branch is never read.
     */
    public static String getTitle(AdExtra ad) {
        String title = null;
        if (ad == null) {
            return null;
        }
        AdGroup adData = ad.getGroup();
        if (adData == null) {
            return null;
        }
        AdDetail adHeader = adData.getDetail();
        if (adHeader != null) {
            Assets itemList = adHeader.getAssets();
            if (itemList != null) {
                List<Asset> items = itemList.getAssets();
                if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(items)) {
                    return null;
                }
                for (int i = 0; i < items.size(); i++) {
                    Asset item = items.get(i);
                    if (item != null) {
                        AssetDetail assets = item.getDetail();
                        if (assets != null) {
                            AssetRef adText = assets.getRef();
                            if (adText != null) {
                                // title keeps the last value read, so when no value is non-empty
                                // the method returns whatever the last AssetRef held, which may be
                                // empty rather than null.
                                title = adText.getValue();
                                if (!TextUtils.isEmpty(title)) {
                                    return title;
                                }
                            }
                        }
                    }
                }
            }
        }
        return title;
    }

    /**
     * Reads the AdInfo name from the AdDetail branch only, so an ad that has only AdGroupInfo
     * yields null.
     */
    public static String getAdvertiser(AdExtra ad) {
        AdDetail adHeader = AdUtils.getPrimaryContainer(ad);
        if (adHeader == null) {
            return null;
        }
        AdInfo advertiser = adHeader.getInfo();
        if (advertiser == null) {
            return null;
        }
        return advertiser.getName();
    }

    /**
     * Returns the Label text from the AdDetail branch; null when the ad, the AdGroup, the AdDetail
     * or the Label is absent.
     */
    public static String getCallToAction(AdExtra ad) {
        AdDetail adHeader = AdUtils.getPrimaryContainer(ad);
        if (adHeader == null) {
            return null;
        }

        Label callToAction = adHeader.getLabel();
        if (callToAction == null) {
            return null;
        }
        return callToAction.getText();
    }

    /**
     * Returns the ActionSpec value of the entry with id "icon", found through findAssetContainer,
     * so the AdDetail branch is preferred over AdGroupInfo.
     */
    public static String getIconUrl(AdExtra ad) {
        return getAssetUrl(ad, "icon");
    }

    public static String getAdChoicesUrl(AdExtra ad) {
        return getAssetUrl(ad, "AdChoices");
    }

    /**
     * Returns the BodyName value of the "AdChoices" entry, whereas getAdChoicesUrl returns that
     * entry's ActionSpec value. A null container is passed on to findAssetByKey, which returns
     * null for it.
     */
    public static String getAdChoicesLink(AdExtra ad) {
        AssetAction container = findAssetContainer(ad);
        ActionItem asset = findAssetByKey(container, "AdChoices");
        if (asset != null && asset.getBody() != null) {
            ActionBody value = asset.getBody();
            BodyName urlValue = value.getName();
            if (urlValue != null) {
                return urlValue.getValue();
            }
            return null;
        }
        return null;
    }

    /**
     * Never returns null: an ad with no AdChoices entry, no body or no tags yields an empty list.
     * Null BodyTag entries are skipped, but a tag whose value is null adds a null string.
     */
    public static List<String> getAdChoicesImageUrls(AdExtra ad) {
        AssetAction container = findAssetContainer(ad);
        ActionItem asset = findAssetByKey(container, "AdChoices");

        List<String> images = new ArrayList<>();
        if (asset != null && asset.getBody() != null) {
            ActionBody value = asset.getBody();
            List<BodyTag> list = value.getTags();
            if (!com.bytedance.common.utility.collection.CollectionUtils.isEmpty(list)) {
                for (int i = 0; i < list.size(); i++) {
                    BodyTag e = list.get(i);
                    if (e != null) {
                        images.add(e.getValue());
                    }
                }
            }
        }
        return images;
    }

    /**
     * Takes the item list from AdDetail when present and from AdGroupInfo otherwise, then returns
     * the first non-null AssetAction among its items in order. An ad whose AdDetail exists but has
     * no Assets returns null without falling back to AdGroupInfo.
     */
    private static AssetAction findAssetContainer(AdExtra ad) {
        AdDetail adHeader = getPrimaryContainer(ad);
        Assets itemList = null;
        if (adHeader == null) {
            AdGroupInfo adSecondary = getSecondaryContainer(ad);
            if (adSecondary != null) {
                itemList = adSecondary.getAssets();
            }
        } else {
            itemList = adHeader.getAssets();
        }

        if (itemList == null) {
            return null;
        }

        List<Asset> items = itemList.getAssets();
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(items)) {
            return null;
        }

        for (int i = 0; i < items.size(); i++) {
            Asset item = items.get(i);
            if (item != null) {
                AssetDetail assets = item.getDetail();
                if (assets != null) {
                    AssetAction container = assets.getAction();
                    if (container != null) {
                        return container;
                    }
                }
            }
        }
        return null;
    }

    private static String getAssetUrl(AdExtra ad, String id) {
        AssetAction container = findAssetContainer(ad);
        return getAssetUrlFromContainer(container, id);
    }

    /**
     * A null container or id gives null; otherwise returns the ActionSpec value of the first entry
     * with that id, or null when that entry has no spec.
     */
    private static String getAssetUrlFromContainer(AssetAction container, String id) {
        if (container == null || id == null) {
            return null;
        }
        ActionItem asset = findAssetByKey(container, id);
        if (asset == null) {
            return null;
        }
        ActionSpec assetValue = asset.getSpec();
        if (assetValue != null) {
            return assetValue.getValue();
        }
        return null;
    }

    /**
     * Ids are matched exactly and case-sensitively with String.equals, and the first match is
     * returned. Entries with a null id never match, because key is the receiver of equals.
     */
    private static ActionItem findAssetByKey(AssetAction adAssetContainer, String key) {
        if (adAssetContainer == null || key == null) {
            return null;
        }

        List<ActionItem> assets = adAssetContainer.getItems();
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(assets)) {
            return null;
        }
        for (int i = 0; i < assets.size(); i++) {
            ActionItem asset = assets.get(i);
            if (asset != null) {
                String assetKey = asset.getId();
                if (key.equals(assetKey)) {
                    return asset;
                }
            }
        }
        return null;
    }

    /**
     * Returns milliseconds, or -1 when the text is empty or cannot be parsed. A percent is applied
     * to duration: "25%" parses to 0.25, so with duration 20000 the result is 5000. Text
     * containing none of "%", "." or ":" gives -1.
     */
    public static long parseTimeOrPercent(String timeText, long duration) {
        if (TextUtils.isEmpty(timeText)) {
            return -1L;
        }

        try {
            // Percent parsing uses the default locale's NumberFormat. With duration 0 or less,
            // percent text falls through to the clock check, so "25%" returns -1.
            if (timeText.contains("%") && duration > 0L) {
                Number n = NumberFormat.getPercentInstance().parse(timeText);
                // The cast truncates toward zero; for example, 1001 * 0.5 = 500.5 becomes 500.
                return (long) ((double) duration * n.doubleValue());
            }

            if (timeText.contains(".") || timeText.contains(":")) {
                return AdUtils.parseTimeToMillis(timeText);
            }

        } catch (Exception e) {
            // Failures from either branch, including malformed clock text that makes the helpers
            // throw, are printed and mapped to -1.
            e.printStackTrace();
        }

        return -1L;
    }

    /**
     * The "." test runs first, so "00:00:05.250" goes to parseHmsMsToMillis and "00:00:05" goes to
     * parseHmsToMillis. Text with neither character gives -1. Unlike parseTimeOrPercent, this
     * method lets exceptions from the helpers propagate.
     */
    public static long parseTimeToMillis(String time) {
        if (time == null) {
            return -1L;
        }

        if (time.contains(".")) {
            return parseHmsMsToMillis(time);
        } else if (time.contains(":")) {
            return parseHmsToMillis(time);
        }

        return -1L;
    }

    /**
     * Reads the first three colon-separated fields as hours, minutes and seconds: "01:02:03" gives
     * (3600 + 120 + 3) * 1000 = 3723000. Fewer than three fields throw
     * ArrayIndexOutOfBoundsException, and non-numeric fields throw NumberFormatException.
     */
    public static long parseHmsToMillis(String hms) {
        String[] tokens = hms.split(":");
        Integer h = Integer.parseInt(tokens[0]);
        Integer m = Integer.parseInt(tokens[1]);
        Integer s = Integer.parseInt(tokens[2]);
        return (h * 60 * 60 + m * 60 + s) * 1000;
    }

    /**
     * Splits on literal dots (the escaped regex keeps "." from matching any character), reads the
     * part before the first dot as H:M:S, and reads the part after it as a whole number of
     * milliseconds: "00:01:05.250" gives 65 * 1000 + 250 = 65250.
     */
    public static long parseHmsMsToMillis(String hms) {
        String[] outer = hms.split("\\.");
        String[] tokens = outer[0].split(":");
        Integer h = Integer.parseInt(tokens[0]);
        Integer m = Integer.parseInt(tokens[1]);
        Integer s = Integer.parseInt(tokens[2]);
        Integer ms = Integer.parseInt(outer[1]);
        return (h * 60 * 60 + m * 60 + s) * 1000 + ms;
    }

    /**
     * Returns the StatsId value of the AssetStats part; null when assets, its stats or the id is
     * missing.
     */
    public static String getContentText(AssetDetail assets) {
        if (assets == null) {
            return null;
        }
        AssetStats adImage = assets.getStats();
        if (adImage == null) {
            return null;
        }
        StatsId adImageUrl = adImage.getId();
        if (adImageUrl != null) {
            return adImageUrl.getValue();
        }
        return null;
    }

    /**
     * Reads only the AdDetail branch and returns getContentText of the first AssetDetail. If that
     * first detail has no stats, the result is null and later items are not checked.
     */
    public static String getFirstContentText(AdExtra adExtra) {
        if (adExtra == null) {
            return null;
        }

        AdDetail adHeader = getPrimaryContainer(adExtra);
        if (adHeader == null) {
            return null;
        }

        List<Asset> items = getItemList(adHeader);
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(items)) {
            return null;
        }

        List<AssetDetail> adAssets = extractContents(items);
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(adAssets)) {
            return null;
        }

        for (int i = 0; i < adAssets.size(); i++) {
            AssetDetail a = adAssets.get(i);
            if (a != null) {
                return getContentText(a);
            }
        }
        return null;
    }

    /**
     * Returns null for a null ad or when the ad carries no AdGroup.
     */
    public static AdGroup getAdData(AdExtra adExtra) {
        if (adExtra == null) {
            return null;
        }

        AdGroup data = adExtra.getGroup();
        if (data == null) {
            return null;
        }
        return data;
    }

    /**
     * Null when the ad, its AdGroup or its AdGroupInfo is absent.
     */
    public static AdGroupInfo getSecondaryContainer(AdExtra adExtra) {
        AdGroup data = getAdData(adExtra);
        if (data == null) {
            return null;
        }
        return data.getInfo();
    }

    public static AdDetail getPrimaryContainer(AdExtra adExtra) {
        AdGroup data = getAdData(adExtra);
        if (data == null) {
            return null;
        }
        return data.getDetail();
    }

    /**
     * Merges the MetaItem lists of every AdDetail item in order. Returns null when a level is
     * missing, and an empty list when items exist but carry no meta entries.
     */
    public static List<MetaItem> getLinks(AdExtra adExtra) {
        if (adExtra == null) {
            return null;
        }

        AdDetail adHeader = getPrimaryContainer(adExtra);
        if (adHeader == null) {
            return null;
        }

        List<Asset> items = getItemList(adHeader);
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(items)) {
            return null;
        }

        List<AssetDetail> adAssets = extractContents(items);
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(adAssets)) {
            return null;
        }

        List<MetaItem> links = collectLinks(adAssets);
        return links;
    }

    /**
     * May return null either because Assets is missing or because Assets holds a null list, so
     * callers test the result with isEmpty.
     */
    public static List<Asset> getItemList(AdDetail adHeader) {
        if (adHeader == null) {
            return null;
        }

        Assets adItemList = adHeader.getAssets();
        if (adItemList == null) {
            return null;
        }
        return adItemList.getAssets();
    }

    public static List<Asset> getItemListFromSecondary(AdGroupInfo secondary) {
        if (secondary == null) {
            return null;
        }
        Assets itemList = secondary.getAssets();
        if (itemList == null) {
            return null;
        }
        return itemList.getAssets();
    }

    /**
     * Null for null or empty input; otherwise a new list of the non-null details in order, which
     * may itself be empty.
     */
    public static List<AssetDetail> extractContents(List<Asset> items) {
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(items)) {
            return null;
        }

        List<AssetDetail> assets = new ArrayList<>();
        Asset item;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            if (item != null) {
                AssetDetail a = item.getDetail();
                if (a != null) {
                    assets.add(a);
                }
            }
        }

        return assets;
    }

    /**
     * Concatenates the AdDetail-branch details of all ads. Unlike extractContents, a non-empty
     * input that yields nothing returns an empty list rather than null.
     */
    public static List<AssetDetail> collectContents(List<AdExtra> ads) {
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(ads)) {
            return null;
        }

        List<AssetDetail> adAssets = new ArrayList<>();
        for (int i = 0; i < ads.size(); i++) {
            AdExtra ad = ads.get(i);
            if (ad != null) {
                AdDetail adHeader = AdUtils.getPrimaryContainer(ad);
                if (adHeader != null) {
                    List<Asset> items = AdUtils.getItemList(adHeader);
                    if (!com.bytedance.common.utility.collection.CollectionUtils.isEmpty(items)) {
                        List<AssetDetail> a = extractContents(items);
                        if (!com.bytedance.common.utility.collection.CollectionUtils.isEmpty(a)) {
                            adAssets.addAll(a);
                        }
                    }
                }
            }
        }

        return adAssets;
    }

    /**
     * Elements of adAssets are dereferenced without a null check, so the input is expected to come
     * from extractContents or collectContents, neither of which adds null. The returned list holds
     * the same MetaItem objects as the details.
     */
    public static List<MetaItem> collectLinks(List<AssetDetail> adAssets) {
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(adAssets)) {
            return null;
        }
        List<MetaItem> links = new ArrayList<>();
        AssetMeta adLinks;
        for (int i = 0; i < adAssets.size(); i++) {
            AssetDetail a = adAssets.get(i);
            adLinks = a.getMeta();
            if (adLinks != null && !com.bytedance.common.utility.collection.CollectionUtils.isEmpty(adLinks.getItems())) {
                links.addAll(adLinks.getItems());
            }
        }
        return links;
    }

    /**
     * Returns one AssetStats per item that has one, in item order. Each item must be non-null,
     * because getDetail is called on it directly.
     */
    public static List<AssetStats> collectTextFields(List<Asset> items) {
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(items)) {
            return null;
        }

        List<AssetStats> fields = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            Asset item = items.get(i);
            AssetDetail assets = item.getDetail();
            if (assets != null) {
                AssetStats image = assets.getStats();
                if (image != null) {
                    fields.add(image);
                }
            }
        }

        return fields;
    }

    /**
     * Flattens the StatsItem lists of all fields in order, skipping null fields and empty lists.
     */
    public static List<StatsItem> collectTextValues(List<AssetStats> textFields) {
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(textFields)) {
            return null;
        }
        List<StatsItem> values = new ArrayList<>();
        for (int i = 0; i < textFields.size(); i++) {
            AssetStats value = textFields.get(i);
            if (value != null) {
                List<StatsItem> entries = value.getItems();
                if (!com.bytedance.common.utility.collection.CollectionUtils.isEmpty(entries)) {
                    values.addAll(entries);
                }
            }
        }
        return values;
    }

    /**
     * Collects every ChannelItem whose name equals key, across all items rather than only the
     * first. key must be non-null once any media entry is reached, and items must not contain null
     * elements.
     */
    public static List<ChannelItem> findAssetsByKey(List<Asset> items, String key) {
        List<ChannelItem> ads = new ArrayList<>();
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(items)) {
            return null;
        }

        for (int i = 0; i < items.size(); i++) {
            AssetDetail assets = items.get(i).getDetail();
            if (assets != null) {
                AssetChannel ml = assets.getChannel();
                if (ml != null){
                    List<ChannelItem> list = ml.getItems();
                    if (!com.bytedance.common.utility.collection.CollectionUtils.isEmpty(list)) {
                        for (int j = 0; j < list.size(); j++) {
                            ChannelItem media = list.get(j);
                            if (media != null) {
                                if (key.equals(media.getName())) {
                                    ads.add(media);
                                }
                            }
                        }
                    }
                }
            }
        }

        return ads;
    }

    /**
     * Reads one branch only: AdDetail if present, otherwise AdGroupInfo. An ad with AdDetail but
     * no Assets therefore returns null even when AdGroupInfo holds media.
     */
    public static List<ChannelItem> findAssetsForAd(String key, AdExtra ad) {
        if (ad == null) {
            return null;
        }

        AdGroup data = ad.getGroup();
        if (data == null) {
            return null;
        }


        if (data.getDetail() != null) {
            AdDetail ah = data.getDetail();
            Assets items = ah.getAssets();
            if (items == null) {
                return null;
            }
            return findAssetsByKey(items.getAssets(), key);
        }

        // Reaching this point means the header is null, so the secondary branch is read instead.
        if (data.getInfo() == null) {
            return null;
        }
        Assets secondary = data.getInfo().getAssets();
        if (secondary == null) {
            return null;
        }

        return findAssetsByKey(secondary.getAssets(), key);
    }

    /**
     * Builds one VastWrapperLoader.Item for each ChannelItem with a title, parsing the title as an
     * offset against duration. A title of "50%" with duration 30000 gives 15000; an unparsable
     * title gives -1 and is still added. Ads without AdGroup, or with neither AdDetail nor
     * AdGroupInfo, are skipped.
     */
    public static List<VastWrapperLoader.Item> buildAdItems(List<AdExtra> extras, long duration) {
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(extras)) {
            return null;
        }

        List<VastWrapperLoader.Item> ads = new ArrayList<>();
        for (int i = 0; i < extras.size(); i++) {
            AdExtra ad = extras.get(i);
            if (ad == null) {
                continue;
            }

            AdGroup data = ad.getGroup();
            if (data == null) {
                continue;
            }

            AdDetail adHeader = data.getDetail();
            AdGroupInfo secondary = data.getInfo();
            if (adHeader == null && secondary == null) {
                continue;
            }
            List<Asset> items;
            // AdDetail wins when both branches exist; AdGroupInfo is read only when AdDetail is
            // absent.
            if (adHeader != null) {
                items = AdUtils.getItemList(adHeader);
            } else {
                items = AdUtils.getItemListFromSecondary(secondary);
            }
            if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(items)) {
                continue;
            }

            // Only the first item that has media entries is used.
            for (int j = 0; j < items.size(); j++) {
                Asset item = items.get(j);
                AssetDetail assets = item.getDetail();
                if (assets == null) {
                    continue;
                }
                AssetChannel mediaList = assets.getChannel();
                if (mediaList == null) {
                    continue;
                }
                List<ChannelItem> medias = mediaList.getItems();
                if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(medias)) {
                    continue;
                }
                for (int k = 0; k < medias.size(); k++) {
                    ChannelItem media = medias.get(k);
                    if (media != null && media.getTitle() != null) {
                        long time = AdUtils.parseTimeOrPercent(media.getTitle(), duration);
                        ads.add(new VastWrapperLoader.Item(media, false, time, duration));
                    }
                }
                // The break runs after the first item with a non-empty media list even when none
                // of its entries has a title, so later items are not tried.
                break;
            }
        }
        return ads;
    }

}
