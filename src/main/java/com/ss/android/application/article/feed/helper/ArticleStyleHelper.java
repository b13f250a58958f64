/*
 * Turns a feed cell's list style code into the display style used by the feed item view.
 * resolveDisplayStyle first tries a direct table lookup. If that fails, it reparses the article's
 * extra data, copies the article's list style onto the cell and looks again, logging to
 * Crashlytics when it still fails. As a last step, plain non-ad cells go through a legacy image
 * policy that picks a style from the article's images and video and writes size flags into a
 * shared array.
 */
package com.ss.android.application.article.feed.helper;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.ss.android.application.app.core.fps.MonitorReporter;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.FeedArticleItemView;
import com.ss.android.buzz.feed.data.AbsCardDataModel;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleStyleHelper {

    /**
     * Only reached for favorite lists (type 2) whose favorListStyle is negative, where it yields
     * 0; a null cell or a set favorListStyle gives -1.
     */
    private static int resolveDefaultStyle(CellRef cellRef) {
        if (cellRef == null || cellRef.favorListStyle >= 0)
            return -1;
        return 0;
    }

    /**
     * Reads favorListStyle when type is 2 and listStyle otherwise, then maps it through a fixed
     * table. For example, 27 or 28 give 14 and 46 stays 46, while an unlisted code gives -1, which
     * callers treat as unresolved.
     */
    private static int resolveStyleForType(CellRef cellRef, int type) {
        if (cellRef != null) {
            int listStyle = type == 2 ? cellRef.favorListStyle : cellRef.listStyle;
            if (listStyle == 0 || listStyle == 8) {
                return 3;
            } else if (listStyle == 3 || listStyle == 16 || listStyle == 10 || listStyle == 7 || listStyle == 9 || listStyle == 18) {
                return 2;
            } else if (listStyle == 2 || listStyle == 14) {
                return 1;
            } else if (listStyle == 1 || listStyle == 19 || listStyle == 15 || listStyle == 12 || listStyle == 17 || listStyle == 5) {
                return 0;
            } else if (listStyle == 6) {
                return 5;
            } else if (listStyle == 11 || listStyle == 13) {
                return 6;
            } else if (listStyle == 20) {
                return 4;
            } else if (listStyle == 23) {
                return 8;
            } else if (listStyle == 46) {
                return 46;
            } else if (listStyle == 24) {
                return 11;
            } else if (listStyle == 25) {
                return 12;
            } else if (listStyle == 26) {
                return 13;
            } else if (listStyle == 28 || listStyle == 27) {
                return 14;
            } else if (listStyle == 30) {
                return 16;
            } else if (AbsCardDataModel.Companion.isSupported(listStyle) || CellRef.isSpecialStyle(listStyle)) {
                return mapStyleCode(listStyle);
            } else if (listStyle == 80 || listStyle == 81) {
                return 25;
            }
        }
        return -1;
    }

    /**
     * Returns the display style, or -1 when none is found. It mutates ref: besides resolve(), the
     * retry path overwrites ref.listStyle with the article's style and applies fields from
     * ref.extraData. With type 2 and a negative favorListStyle, the first step already returns 0.
     */
    public static int resolveDisplayStyle(int type, CellRef ref, int width, int imageHeiht) {
        if (ref != null && ref.article != null) {
            ref.resolve();
            int listStyle = (type == 2 && ref.favorListStyle < 0) ? resolveDefaultStyle(ref) : resolveStyleForType(ref, type);
            if (listStyle != -1) {
                return listStyle;
            }
            // The second attempt rebinds delayed info, parses the article's extra data and takes
            // its list style, so the cell can resolve from the article. Any exception here is
            // logged and the flow falls through to the fallback.
            try {
                if (ref.article != null) {
                    if (ref.article.articleDelayInfo != null) {
                        ref.article.articleDelayInfo.bindArticle(ref.article);
                    }
                    ref.article.parseExtraData();
                }
                ref.listStyle = ref.article.mListStyle;
                if (!TextUtils.isEmpty(ref.extraData)) {
                    JSONObject extra = parseJson(ref.extraData);
                    if (extra != null) {
                        CellRef.extractCommonFields(ref, extra, false);
                    }
                }
                listStyle = resolveStyleForType(ref, type);
                if (listStyle != -1) {
                    return listStyle;
                }
            } catch (Exception exx) {
                Crashlytics.logException(exx);
            }
            // Reached only when both lookups gave -1 or threw, so the cell's raw state is logged.
            Crashlytics.logException(new Throwable(buildDebugInfo(ref)));
            if (ref.cellType == 0 && ref.adId <= 0) {
                // 旧版图片策略, 仅用于非广告条目
                Arrays.fill(FeedArticleItemView.sImageFlags, false);
                // The shared flag array is cleared just before this call, so flags from an earlier
                // cell cannot survive an early return. Other cell types and ad cells end with -1.
                return resolveImagePolicy(width, imageHeiht, ref, FeedArticleItemView.sImageFlags);
            }
        }

        return -1;
    }

    /**
     * Returns null on malformed JSON after logging it, so the caller skips the extra fields.
     */
    private static JSONObject parseJson(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            Crashlytics.logException(new Throwable(e));
        }
        return jsonObject;
    }

    /**
     * Joins pendingParse, listStyle, extraData and, when present, the delay flag and ext JSON,
     * with no separators. Any exception while building gives an empty string.
     */
    private static String buildDebugInfo(CellRef ref) {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(ref.pendingParse);
            builder.append(ref.listStyle);

            if (ref.extraData != null) {
                builder.append(ref.extraData);
            }

            if (ref.article != null && ref.article.mExtJson != null) {
                builder.append(ref.article.isDelayResolve);
                builder.append(ref.article.mExtJson);
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 按列表样式和图片信息选择展示类型, 并写入 flags
     */
    private static int resolveImagePolicy(int infoWidth, int imageHeight, CellRef cellRef, boolean[] flags) {
        // Gives 0 and leaves the flags untouched when the cell, article or array is missing, or
        // when the array is shorter than three.
        if (cellRef == null || cellRef.article == null || flags == null || flags.length < 3) {
            return 0;
        }

        MonitorReporter.reportExceptionCause("image_policy_excep", "执行了即将废弃的图片策略");

        int policyType = 6;
        boolean bigImage = false;
        boolean multiImage = false;
        boolean smallImage = false;
        boolean maxImage = false;
        final Article article = cellRef.article;
        // The cell's style is used unless it is negative, which means unset; then the article's
        // own style applies.
        int listStyle = cellRef.listStyle;
        if (listStyle < 0) {
            listStyle = article.mListStyle;
        }

        boolean isVideo = article.isLocalOrH5Video();
        final int videoHeight = computeImageHeight(article, infoWidth, imageHeight);

        // Forced styles come before any video or image check: 13 and 18 give big image (2), 17 and
        // 19 give small image (0), and 20 gives max image (4).
        if (listStyle == 13 || listStyle == 18) {
            bigImage = true;
            policyType = 2;

        } else if (listStyle == 17 || listStyle == 19) {
            smallImage = true;
            policyType = 0;

        } else if (listStyle == 20) {
            maxImage = true;
            policyType = 4;

        }
        else if (isVideo || article.isStaticOrQuote()) {
            // Static and quote articles skip the video switch and keep 6 with no flags.
            if (!article.isStaticOrQuote()) {
                if (article.mVideo.isNative() || article.mVideo.isNativeEncrypt()) {
                    // videoStyle 0 gives 3, and 1 gives small image only when a middle image
                    // exists. Styles 2 and 3 need a positive scaled height; any unmet case gives
                    // -1. Here case 2 sets only the big flag and leaves the type at 6, while the
                    // branch below also sets 5.
                    switch (cellRef.videoStyle) {
                        case 0:
                            policyType = 3;
                            break;
                        case 1:
                            if (article.mMiddleImage != null) {
                                smallImage = true;
                                policyType = 0;
                            } else {
                                policyType = -1;
                            }
                            break;
                        case 2:
                            if (videoHeight > 0) {
                                bigImage = true;
                            } else {
                                policyType = -1;
                            }
                            break;
                        case 3:
                            if (videoHeight > 0) {
                                policyType = 2;
                            } else {
                                policyType = -1;
                            }
                            break;
                        default:
                            policyType = -1;
                            break;
                    }
                } else {
                    switch (cellRef.videoStyle) {
                        case 0:
                            policyType = 3;
                            break;
                        case 1:
                            if (article.mMiddleImage != null) {
                                smallImage = true;
                                policyType = 0;
                            } else {
                                policyType = -1;
                            }
                            break;
                        case 2:
                            if (videoHeight > 0) {
                                bigImage = true;
                                policyType = 5;
                            } else {
                                policyType = -1;
                            }
                            break;
                        case 3:
                            if (videoHeight > 0) {
                                policyType = 2;
                            } else {
                                policyType = -1;
                            }
                            break;
                        default:
                            policyType = -1;
                            break;
                    }
                }
            }
        } else if (article.mLargeImage != null && videoHeight > 0) {
            bigImage = true;
            policyType = 2;

        } else if (article.mImageInfoList != null && article.mImageInfoList.size() > 0) {
            multiImage = true;
            policyType = 1;

        } else if (article.mMiddleImage != null) {
            smallImage = true;
            policyType = 0;

        } else { // no image list,no large image,no middle image
            policyType = 3;
        }

        flags[0] = bigImage;
        flags[1] = multiImage;
        flags[2] = smallImage;
        flags[3] = maxImage;
        return policyType;
    }

    /**
     * Scales the large image's height to infoWidth, keeping its aspect ratio with integer
     * truncation, then caps it at imageHeight. For example, width 720 and a 1280x720 image give
     * 405, or 400 if imageHeight is 400. It gives 0 when the width is not positive or the image
     * lacks positive dimensions.
     */
    public static int computeImageHeight(Article article, int infoWidth, int imageHeight) {
        int videoHeight = 0;
        if (article != null && infoWidth > 0) {
            if (article.mLargeImage != null && article.mLargeImage.mHeight > 0 && article.mLargeImage.mWidth > 0) {
                videoHeight = infoWidth * article.mLargeImage.mHeight / article.mLargeImage.mWidth;
            }
            if (videoHeight > imageHeight) {
                videoHeight = imageHeight;
            }
        }

        return videoHeight;
    }

    /**
     * Applies the same scaling to an inline video's own size, without a cap: width 720 and a
     * 1920x1080 video give 405. Any exception inside is swallowed and 0 is returned.
     */
    public static int computeVideoHeight(Article article, int infoWidth) {
        int videoHeight = 0;
        try {
            if (article != null && article.isInlineVideoDetail()) {
                if (article.mVideo.isValid() && infoWidth > 0) {
                    videoHeight = infoWidth * article.mVideo.height / article.mVideo.width;
                }
            }
        } catch (Exception ex) {
        }
        return videoHeight;
    }

    /**
     * Maps card and special style codes; codes outside this table give -1.
     */
    private static int mapStyleCode(int listStyle) {
        if (listStyle == 39) {
            return 22;
        } else if (listStyle == 36 || listStyle == 34) {
            return 20;
        } else if (listStyle == 35 || listStyle == 32) {
            return 19;
        } else if (listStyle == 40) {
            return 21;
        } else {
            return -1;
        }
    }

}
