package com.bytedance.article.common.dynamiclog;

// 空的标记接口
public interface DynamicLogHost {
}
