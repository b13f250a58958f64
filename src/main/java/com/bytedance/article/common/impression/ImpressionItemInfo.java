package com.bytedance.article.common.impression;

/**
 * The impression group of a detail page under the name the comment detail page uses.
 */
public interface ImpressionItemInfo extends ImpressionParams {
}
