package com.bytedance.article.common.impression;

/**
 * An impression group described by its key name and list type, the form detail pages write it
 * in. It is an ImpressionGroup: the key name is the group's name and the list type its id.
 */
public interface ImpressionParams extends ImpressionGroup {

    String getKeyName();

    int getListType();

    /**
     * Implementers supply only key name and list type; the group's name and id follow from them.
     */
    @Override
    default String getName() {
        return getKeyName();
    }

    @Override
    default int getId() {
        return getListType();
    }
}
