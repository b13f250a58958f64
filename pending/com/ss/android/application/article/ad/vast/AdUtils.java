package com.ss.android.application.article.ad.vast;

import android.text.TextUtils;

import com.ss.android.ad.core.AdExtra;
import com.ss.android.ad.core.AdExtra.AdData;
import com.ss.android.ad.core.AdExtra.AdData.AdHeader;
import com.ss.android.ad.core.AdExtra.AdData.AdSecondary;
import com.ss.android.ad.core.AdExtra.AdData.AdHeader.AdAdvertiser;
import com.ss.android.ad.core.AdExtra.AdData.AdHeader.AdCallToAction;
import com.ss.android.ad.core.AdExtra.AdData.AdHeader.AdItemList;
import com.ss.android.ad.core.AdExtra.AdData.AdHeader.AdItemList.AdItem;
import com.ss.android.ad.core.AdExtra.AdData.AdHeader.AdItemList.AdItem.AdAssets;
import com.ss.android.ad.core.AdExtra.AdData.AdHeader.AdItemList.AdItem.AdAssets.AdText;
import com.ss.android.ad.core.AdExtra.AdData.AdHeader.AdItemList.AdItem.AdAssets.AdLinks;
import com.ss.android.ad.core.AdExtra.AdData.AdHeader.AdItemList.AdItem.AdAssets.AdLinks.AdLink;
import com.ss.android.ad.core.AdExtra.AdData.AdHeader.AdItemList.AdItem.AdAssets.AdMediaList;
import com.ss.android.ad.core.AdExtra.AdData.AdHeader.AdItemList.AdItem.AdAssets.AdMediaList.AdMedia;
import com.ss.android.ad.core.AdExtra.AdData.AdHeader.AdItemList.AdItem.AdAssets.AdAssetContainer;
import com.ss.android.ad.core.AdExtra.AdData.AdHeader.AdItemList.AdItem.AdAssets.AdAssetContainer.AdAsset;
import com.ss.android.ad.core.AdExtra.AdData.AdHeader.AdItemList.AdItem.AdAssets.AdAssetContainer.AdAsset.AdAssetValue;
import com.ss.android.ad.core.AdExtra.AdData.AdHeader.AdItemList.AdItem.AdAssets.AdAssetContainer.AdAsset.AdAssetValue.AdUrlValue;
import com.ss.android.ad.core.AdExtra.AdData.AdHeader.AdItemList.AdItem.AdAssets.AdAssetContainer.AdAsset.AdAssetValue.AdUrlEntry;
import com.ss.android.ad.core.AdExtra.AdData.AdHeader.AdItemList.AdItem.AdAssets.AdAssetContainer.AdAsset.AdAssetText;
import com.ss.android.ad.core.AdExtra.AdData.AdHeader.AdItemList.AdItem.AdAssets.AdImage;
import com.ss.android.ad.core.AdExtra.AdData.AdHeader.AdItemList.AdItem.AdAssets.AdImage.AdImageUrl;
import com.ss.android.ad.core.AdExtra.AdData.AdHeader.AdItemList.AdItem.AdAssets.AdImage.AdImageEntry;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class AdUtils {
    // Picks the first ad that has only header data and borrows missing icon / AdChoices assets from the others.
    public static AdExtra selectNativeAd(List<AdExtra> ads) {
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(ads)) {
            return null;
        }

        try {
            AdExtra selectedAd = null;
            for (int i = 0; i < ads.size(); i++) {
                AdExtra a = ads.get(i);
                if (a.b() != null && a.b().a() != null) {
                    if (a.b().b() == null) {
                        selectedAd = a;
                        break;
                    }
                }
            }
            if (selectedAd == null) {
                return null;
            }

            // Both values are read before any transfer happens. The AdChoices check below uses the
            // value from before the icon pass, not a fresh lookup.
            String icon = AdUtils.getIconUrl(selectedAd);
            String choices = AdUtils.getAdChoicesUrl(selectedAd);

            if (TextUtils.isEmpty(icon)) {
                // Only a list with more than one ad can lend an asset. The loop still visits the
                // selected ad itself, and the first source that yields the key ends the search.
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
     * Moves the first asset tagged with key from the source ad into the target's header assets and
     * returns true. It returns false when the source has no asset container, the container's list
     * is empty, or no asset carries that key.
     */
    private static boolean transferAsset(AdExtra target, AdExtra source, String key) {
        AdAssetContainer assetContainer = findAssetContainer(source);
        if (assetContainer == null) {
            return false;
        }

        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(assetContainer.a())) {
            return false;
        }

        AdAsset asset = findAssetByKey(assetContainer, key);
        if (asset != null) {
            // The target gets the same asset object, not a copy. Adding it before the removal
            // means the asset still sits on the target if the removal step throws.
            List<AdAsset> primaryAssets = getPrimaryAssets(target);
            primaryAssets.add(asset);

            // The removal goes through the secondary branch. getSecondaryAssets builds any missing
            // AdData, AdSecondary, item list, item, assets and container on the source, so a
            // source without that branch gains an empty one here.
            List<AdAsset> secondaryAssets = getSecondaryAssets(source);
            secondaryAssets.remove(asset);
            return true;
        }
        return false;
    }

    /**
     * Every level on the way to the header asset list is created and attached when it is null, so
     * the returned list can be added to and the addition stays on the ad.
     */
    private static List<AdAsset> getPrimaryAssets(AdExtra ad) {
        AdAssetContainer container = getPrimaryAssetContainer(ad);
        List<AdAsset> assets = container.a();
        if (assets == null) {
            assets = new ArrayList<>();
            container.a(assets);
        }
        return assets;
    }

    /**
     * This is the secondary counterpart of getPrimaryAssets. It also creates and attaches missing
     * levels, so calling it changes the ad.
     */
    private static List<AdAsset> getSecondaryAssets(AdExtra ad) {
        AdAssetContainer container = getSecondaryAssetContainer(ad);
        List<AdAsset> assets = container.a();
        if (assets == null) {
            assets = new ArrayList<>();
            container.a(assets);
        }
        return assets;
    }

    private static AdAssetContainer getSecondaryAssetContainer(AdExtra ad) {
        AdAssets adAssets = getSecondaryAdData(ad);
        AdAssetContainer container = adAssets.e();
        if (container == null) {
            container = new AdAssetContainer();
            adAssets.a(container);
        }
        return container;
    }

    private static AdAssetContainer getPrimaryAssetContainer(AdExtra ad) {
        AdAssets adAssets = getPrimaryAdData(ad);
        AdAssetContainer container = adAssets.e();
        if (container == null) {
            container = new AdAssetContainer();
            adAssets.a(container);
        }
        return container;
    }

    /**
     * Walks AdData to AdSecondary, then the item list, the first item and its AdAssets, creating
     * each missing level. An empty item list gets one new AdItem, so later calls reuse that same
     * item.
     */
    private static AdAssets getSecondaryAdData(AdExtra ad) {
        AdData adData = ad.b();
        if (adData == null) {
            adData = new AdData();
            ad.a(adData);
        }

        AdSecondary adSecondary = adData.b();
        if (adSecondary == null) {
            adSecondary = new AdSecondary();
            adData.a(adSecondary);
        }

        AdItemList itemList = adSecondary.e();
        if (itemList == null) {
            itemList = new AdItemList();
            adSecondary.a(itemList);
        }

        List<AdItem> items = itemList.a();
        if (items == null) {
            items = new ArrayList<>();
            itemList.a(items);
        }

        AdItem adItem = null;
        if (items.size() > 0) {
            adItem = items.get(0);
        }
        if (adItem == null) {
            adItem = new AdItem();
            items.add(adItem);
        }

        AdAssets assets = adItem.a();
        if (assets == null) {
            assets = new AdAssets();
            adItem.a(assets);
        }
        return assets;
    }

    /**
     * Walks AdData to AdHeader, then the item list, the first item and its AdAssets, creating each
     * missing level. Only the item at index 0 is used; a missing item is appended to the list.
     */
    private static AdAssets getPrimaryAdData(AdExtra ad) {
        AdData adData = ad.b();
        if (adData == null) {
            adData = new AdData();
            ad.a(adData);
        }
        AdHeader adHeader = adData.a();
        if (adHeader == null) {
            adHeader = new AdHeader();
            adData.a(adHeader);
        }
        AdItemList itemList = adHeader.f();
        if (itemList == null) {
            itemList = new AdItemList();
            adHeader.a(itemList);
        }

        List<AdItem> items = itemList.a();
        if (items == null) {
            items = new ArrayList<>();
            itemList.a(items);
        }

        AdItem adItem = items.get(0);
        if (adItem == null) {
            adItem = new AdItem();
            items.add(adItem);
        }

        AdAssets assets = adItem.a();
        if (assets == null) {
            assets = new AdAssets();
            adItem.a(assets);
        }
        return assets;
    }

    /**
     * Returns true as soon as at least one non-null ad carries AdData. Whether that data holds a
     * header or secondary content is not checked.
     */
    public static boolean hasAdInfo(List<AdExtra> ads) {
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(ads)) {
            return false;
        }

        List<AdData> datas = new ArrayList<>();
        for (int i = 0; i < ads.size(); i++) {
            AdExtra a = ads.get(i);
            if (a != null && a.b() != null) {
                datas.add(a.b());
            }
        }

        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(datas)) {
            return false;
        }
        return true;
    }

    /**
     * Only the header branch is searched. The first non-empty text across the items is returned;
     * if every text is empty, the last text read is returned, which may be an empty string rather
     * than null.
     */
    public static String getTitle(AdExtra ad) {
        String title = null;
        if (ad == null) {
            return null;
        }
        AdData adData = ad.b();
        if (adData == null) {
            return null;
        }
        AdHeader adHeader = adData.a();
        if (adHeader != null) {
            AdItemList itemList = adHeader.f();
            if (itemList != null) {
                List<AdItem> items = itemList.a();
                if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(items)) {
                    return null;
                }
                for (int i = 0; i < items.size(); i++) {
                    AdItem item = items.get(i);
                    if (item != null) {
                        AdAssets assets = item.a();
                        if (assets != null) {
                            AdText adText = assets.a();
                            if (adText != null) {
                                title = adText.a();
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

    public static String getAdvertiser(AdExtra ad) {
        AdHeader adHeader = AdUtils.getPrimaryContainer(ad);
        if (adHeader == null) {
            return null;
        }
        AdAdvertiser advertiser = adHeader.a();
        if (advertiser == null) {
            return null;
        }
        return advertiser.a();
    }

    public static String getCallToAction(AdExtra ad) {
        AdHeader adHeader = AdUtils.getPrimaryContainer(ad);
        if (adHeader == null) {
            return null;
        }

        AdCallToAction callToAction = adHeader.b();
        if (callToAction == null) {
            return null;
        }
        return callToAction.a();
    }

    public static String getIconUrl(AdExtra ad) {
        return getAssetUrl(ad, "icon");
    }

    public static String getAdChoicesUrl(AdExtra ad) {
        return getAssetUrl(ad, "AdChoices");
    }

    /**
     * Unlike getAdChoicesUrl, this reads the URL value of the asset rather than its text. A null
     * container is passed through and turns into a null result.
     */
    public static String getAdChoicesLink(AdExtra ad) {
        AdAssetContainer container = findAssetContainer(ad);
        AdAsset asset = findAssetByKey(container, "AdChoices");
        if (asset != null && asset.a() != null) {
            AdAssetValue value = asset.a();
            AdUrlValue urlValue = value.a();
            if (urlValue != null) {
                return urlValue.a();
            }
            return null;
        }
        return null;
    }

    /**
     * This never returns null. When nothing matches, the list is empty. Null entries are skipped,
     * but a null string inside an entry is still added.
     */
    public static List<String> getAdChoicesImageUrls(AdExtra ad) {
        AdAssetContainer container = findAssetContainer(ad);
        AdAsset asset = findAssetByKey(container, "AdChoices");

        List<String> images = new ArrayList<>();
        if (asset != null && asset.a() != null) {
            AdAssetValue value = asset.a();
            List<AdUrlEntry> list = value.b();
            if (!com.bytedance.common.utility.collection.CollectionUtils.isEmpty(list)) {
                for (int i = 0; i < list.size(); i++) {
                    AdUrlEntry e = list.get(i);
                    if (e != null) {
                        images.add(e.a());
                    }
                }
            }
        }
        return images;
    }

    /**
     * Uses the header's item list when the ad has a header and falls back to the secondary branch
     * only when it has none. It returns the container of the first item whose assets hold one, so
     * later items are never searched.
     */
    private static AdAssetContainer findAssetContainer(AdExtra ad) {
        AdHeader adHeader = getPrimaryContainer(ad);
        AdItemList itemList = null;
        if (adHeader == null) {
            AdSecondary adSecondary = getSecondaryContainer(ad);
            if (adSecondary != null) {
                itemList = adSecondary.e();
            }
        } else {
            itemList = adHeader.f();
        }

        if (itemList == null) {
            return null;
        }

        List<AdItem> items = itemList.a();
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(items)) {
            return null;
        }

        for (int i = 0; i < items.size(); i++) {
            AdItem item = items.get(i);
            if (item != null) {
                AdAssets assets = item.a();
                if (assets != null) {
                    AdAssetContainer container = assets.e();
                    if (container != null) {
                        return container;
                    }
                }
            }
        }
        return null;
    }

    private static String getAssetUrl(AdExtra ad, String id) {
        AdAssetContainer container = findAssetContainer(ad);
        return getAssetUrlFromContainer(container, id);
    }

    /**
     * Only the asset's text value is returned. An asset whose text part is null counts as having
     * no URL, even if it has other values.
     */
    private static String getAssetUrlFromContainer(AdAssetContainer container, String id) {
        if (container == null || id == null) {
            return null;
        }
        AdAsset asset = findAssetByKey(container, id);
        if (asset == null) {
            return null;
        }
        AdAssetText assetValue = asset.d();
        if (assetValue != null) {
            return assetValue.a();
        }
        return null;
    }

    /**
     * Keys are compared with equals, so the match is case-sensitive. A null key, a null container
     * or an empty list gives null. When several assets share a key, the first one wins.
     */
    private static AdAsset findAssetByKey(AdAssetContainer adAssetContainer, String key) {
        if (adAssetContainer == null || key == null) {
            return null;
        }

        List<AdAsset> assets = adAssetContainer.a();
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(assets)) {
            return null;
        }
        for (int i = 0; i < assets.size(); i++) {
            AdAsset asset = assets.get(i);
            if (asset != null) {
                String assetKey = asset.c();
                if (key.equals(assetKey)) {
                    return asset;
                }
            }
        }
        return null;
    }

    /**
     * Returns -1 for empty text, for text that is neither a percentage nor a clock value, and when
     * parsing throws. A percentage is used only when duration is positive; otherwise text like
     * "50%" falls through and also gives -1.
     */
    public static long parseTimeOrPercent(String timeText, long duration) {
        if (TextUtils.isEmpty(timeText)) {
            return -1L;
        }

        try {
            if (timeText.contains("%") && duration > 0L) {
                // The percent format follows the default locale. With "25%" and a duration of
                // 60000, the value is 0.25 and the result is 15000; the cast drops any fraction.
                Number n = NumberFormat.getPercentInstance().parse(timeText);
                return (long) ((double) duration * n.doubleValue());
            }

            // Plain numbers such as "30" contain neither '.' nor ':' and end up as -1.
            if (timeText.contains(".") || timeText.contains(":")) {
                return AdUtils.parseTimeToMillis(timeText);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1L;
    }

    /**
     * A '.' takes precedence over ':', so any text with a fraction part goes to
     * parseHmsMsToMillis.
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
     * Expects exactly "h:m:s". For example, "01:02:03" gives (3600 + 120 + 3) * 1000 = 3723000.
     * Fewer than three fields throw ArrayIndexOutOfBoundsException, and non-digits throw
     * NumberFormatException.
     */
    public static long parseHmsToMillis(String hms) {
        String[] tokens = hms.split(":");
        // The sum is computed in int arithmetic and only then widened to the long return type.
        Integer h = Integer.parseInt(tokens[0]);
        Integer m = Integer.parseInt(tokens[1]);
        Integer s = Integer.parseInt(tokens[2]);
        return (h * 60 * 60 + m * 60 + s) * 1000;
    }

    /**
     * The part after the first '.' is read as a whole number of milliseconds and added as is. For
     * example, "00:00:05.250" gives 5000 + 250 = 5250.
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

    public static String getContentText(AdAssets assets) {
        if (assets == null) {
            return null;
        }
        AdImage adImage = assets.d();
        if (adImage == null) {
            return null;
        }
        AdImageUrl adImageUrl = adImage.a();
        if (adImageUrl != null) {
            return adImageUrl.a();
        }
        return null;
    }

    /**
     * Stops at the first assets object in the list, even if its content text is null, so later
     * items are never consulted.
     */
    public static String getFirstContentText(AdExtra adExtra) {
        if (adExtra == null) {
            return null;
        }

        AdHeader adHeader = getPrimaryContainer(adExtra);
        if (adHeader == null) {
            return null;
        }

        List<AdItem> items = getItemList(adHeader);
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(items)) {
            return null;
        }

        List<AdAssets> adAssets = extractContents(items);
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(adAssets)) {
            return null;
        }

        for (int i = 0; i < adAssets.size(); i++) {
            AdAssets a = adAssets.get(i);
            if (a != null) {
                return getContentText(a);
            }
        }
        return null;
    }

    /**
     * Returns null for a null ad or when the ad carries no AdData.
     */
    public static AdData getAdData(AdExtra adExtra) {
        if (adExtra == null) {
            return null;
        }

        AdData data = adExtra.b();
        if (data == null) {
            return null;
        }
        return data;
    }

    public static AdSecondary getSecondaryContainer(AdExtra adExtra) {
        AdData data = getAdData(adExtra);
        if (data == null) {
            return null;
        }
        return data.b();
    }

    /**
     * Returns the header branch, or null when the ad or its data is missing.
     */
    public static AdHeader getPrimaryContainer(AdExtra adExtra) {
        AdData data = getAdData(adExtra);
        if (data == null) {
            return null;
        }
        return data.a();
    }

    /**
     * Only header items are used. Returns null when any level is missing, and otherwise the links
     * of all items in item order.
     */
    public static List<AdLink> getLinks(AdExtra adExtra) {
        if (adExtra == null) {
            return null;
        }

        AdHeader adHeader = getPrimaryContainer(adExtra);
        if (adHeader == null) {
            return null;
        }

        List<AdItem> items = getItemList(adHeader);
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(items)) {
            return null;
        }

        List<AdAssets> adAssets = extractContents(items);
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(adAssets)) {
            return null;
        }

        List<AdLink> links = collectLinks(adAssets);
        return links;
    }

    public static List<AdItem> getItemList(AdHeader adHeader) {
        if (adHeader == null) {
            return null;
        }

        AdItemList adItemList = adHeader.f();
        if (adItemList == null) {
            return null;
        }
        return adItemList.a();
    }

    public static List<AdItem> getItemListFromSecondary(AdSecondary secondary) {
        if (secondary == null) {
            return null;
        }
        AdItemList itemList = secondary.e();
        if (itemList == null) {
            return null;
        }
        return itemList.a();
    }

    /**
     * Returns null for an empty or null input, and otherwise a new list that may be empty when no
     * item has assets.
     */
    public static List<AdAssets> extractContents(List<AdItem> items) {
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(items)) {
            return null;
        }

        List<AdAssets> assets = new ArrayList<>();
        AdItem item;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            if (item != null) {
                AdAssets a = item.a();
                if (a != null) {
                    assets.add(a);
                }
            }
        }

        return assets;
    }

    /**
     * Gathers header assets from every ad in list order. The result is null only for an empty
     * input and is otherwise never null.
     */
    public static List<AdAssets> collectContents(List<AdExtra> ads) {
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(ads)) {
            return null;
        }

        List<AdAssets> adAssets = new ArrayList<>();
        for (int i = 0; i < ads.size(); i++) {
            AdExtra ad = ads.get(i);
            if (ad != null) {
                AdHeader adHeader = AdUtils.getPrimaryContainer(ad);
                if (adHeader != null) {
                    List<AdItem> items = AdUtils.getItemList(adHeader);
                    if (!com.bytedance.common.utility.collection.CollectionUtils.isEmpty(items)) {
                        List<AdAssets> a = extractContents(items);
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
     * The elements are not null-checked here. Callers pass lists built by extractContents, which
     * never contain null.
     */
    public static List<AdLink> collectLinks(List<AdAssets> adAssets) {
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(adAssets)) {
            return null;
        }
        List<AdLink> links = new ArrayList<>();
        AdLinks adLinks;
        for (int i = 0; i < adAssets.size(); i++) {
            AdAssets a = adAssets.get(i);
            adLinks = a.b();
            if (adLinks != null && !com.bytedance.common.utility.collection.CollectionUtils.isEmpty(adLinks.a())) {
                links.addAll(adLinks.a());
            }
        }
        return links;
    }

    /**
     * The items themselves are not null-checked, unlike in extractContents.
     */
    public static List<AdImage> collectTextFields(List<AdItem> items) {
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(items)) {
            return null;
        }

        List<AdImage> fields = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            AdItem item = items.get(i);
            AdAssets assets = item.a();
            if (assets != null) {
                AdImage image = assets.d();
                if (image != null) {
                    fields.add(image);
                }
            }
        }

        return fields;
    }

    public static List<AdImageEntry> collectTextValues(List<AdImage> textFields) {
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(textFields)) {
            return null;
        }
        List<AdImageEntry> values = new ArrayList<>();
        for (int i = 0; i < textFields.size(); i++) {
            AdImage value = textFields.get(i);
            if (value != null) {
                List<AdImageEntry> entries = value.b();
                if (!com.bytedance.common.utility.collection.CollectionUtils.isEmpty(entries)) {
                    values.addAll(entries);
                }
            }
        }
        return values;
    }

    /**
     * The result is null for an empty or null item list, and otherwise a list of every media entry
     * whose key equals the given key. The key must be non-null when any media exists.
     */
    public static List<AdMedia> findAssetsByKey(List<AdItem> items, String key) {
        List<AdMedia> ads = new ArrayList<>();
        if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(items)) {
            return null;
        }

        for (int i = 0; i < items.size(); i++) {
            AdAssets assets = items.get(i).a();
            if (assets != null) {
                AdMediaList ml = assets.c();
                if (ml != null){
                    List<AdMedia> list = ml.a();
                    if (!com.bytedance.common.utility.collection.CollectionUtils.isEmpty(list)) {
                        for (int j = 0; j < list.size(); j++) {
                            AdMedia media = list.get(j);
                            if (media != null) {
                                if (key.equals(media.a())) {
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

    public static List<AdMedia> findAssetsForAd(String key, AdExtra ad) {
        if (ad == null) {
            return null;
        }

        AdData data = ad.b();
        if (data == null) {
            return null;
        }


        // The header branch is preferred. Once a header exists, the secondary branch is ignored
        // even when the header's item list is null.
        if (data.a() != null) {
            AdHeader ah = data.a();
            AdItemList items = ah.f();
            if (items == null) {
                return null;
            }
            return findAssetsByKey(items.a(), key);
        }

        // Reaching this point means the header is null, and the secondary branch is read without a
        // null check.
        AdItemList secondary = data.b().e();
        if (secondary == null) {
            return null;
        }

        return findAssetsByKey(secondary.a(), key);
    }

    /**
     * One ad can add several entries, one for each media entry that has a time value. A time that
     * cannot be parsed is still added, as -1.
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

            AdData data = ad.b();
            if (data == null) {
                continue;
            }

            AdHeader adHeader = data.a();
            AdSecondary secondary = data.b();
            if (adHeader == null && secondary == null) {
                continue;
            }
            List<AdItem> items;
            // The header items are used when a header exists, even if that list is empty; in that
            // case the ad is skipped rather than falling back to the secondary items.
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
                AdItem item = items.get(j);
                AdAssets assets = item.a();
                if (assets == null) {
                    continue;
                }
                AdMediaList mediaList = assets.c();
                if (mediaList == null) {
                    continue;
                }
                List<AdMedia> medias = mediaList.a();
                if (com.bytedance.common.utility.collection.CollectionUtils.isEmpty(medias)) {
                    continue;
                }
                for (int k = 0; k < medias.size(); k++) {
                    AdMedia media = medias.get(k);
                    if (media != null && media.c() != null) {
                        long time = AdUtils.parseTimeOrPercent(media.c(), duration);
                        ads.add(new VastWrapperLoader.Item(media, false, time, duration));
                    }
                }
                // Reaching this break means this item had a non-empty media list, so no later item
                // of the same ad is read.
                break;
            }
        }
        return ads;
    }

}
