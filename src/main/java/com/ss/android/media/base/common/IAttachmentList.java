/*
 * Declares no members; implementing it only marks a type as serializable.
 */
package com.ss.android.media.base.common;

import java.io.Serializable;

public interface IAttachmentList extends Serializable {
}
