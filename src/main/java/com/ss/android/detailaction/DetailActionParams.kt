/*
 * Immutable ItemKey built from three values that each default to 0, or copied from an ItemIdInfo;
 * ActionLogger reads them through ItemKey.
 */
package com.ss.android.detailaction

import com.ss.android.coremodel.ItemIdInfo

class DetailActionParams : ItemKey {
    override val groupId: Long
    override val itemId: Long
    override val aggrType: Int

    @JvmOverloads
    constructor(groupId: Long = 0, itemId: Long = 0, aggrType: Int = 0) {
        this.groupId = groupId
        this.itemId = itemId
        this.aggrType = aggrType
    }

    constructor(itemIdInfo: ItemIdInfo) : this(itemIdInfo.mGroupId, itemIdInfo.mItemId, itemIdInfo.mAggrType) {}
}
