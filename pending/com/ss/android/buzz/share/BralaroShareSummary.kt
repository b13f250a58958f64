/*
 * An IShareSummary subtype with no members of its own, whose constructor is not public.
 */
package com.ss.android.buzz.share

import com.ss.android.share.IShareSummary

class BralaroShareSummary protected constructor() : IShareSummary()
