/*
 * Banner card that caches its image view in bindViews and loads the article's cover into it in
 * bindArticle, so bindViews must come first.
 */
package com.ss.android.application.article.feed.card

import android.content.Context
import android.view.View
import com.alvabex.buzzvideo.R
import com.ss.android.application.app.glide.GlideImageLoader2
import com.ss.android.application.article.article.CellRef
import com.ss.android.application.article.feed.image.getCoverImage
import com.ss.android.uilib.base.SSImageView

/**
 * Banner card that shows a single cover image.
 */
class BannerImageCard(context: Context) : ArticleDescCard(context) {

    private lateinit var mBannerImg: SSImageView

    override fun bindViews(mRoot: View) {
        mBannerImg = mRoot.findViewById(R.id.bd_banner_img)!!
    }

    override fun bindArticle(cellRef: CellRef?) {
        // A null cell or article passes a null source to the loader. C4_test is the color resource
        // given along with it.
        GlideImageLoader2.loadImage(context, cellRef?.article?.let { getCoverImage(it) },
                mBannerImg, R.color.C4_test)
    }
}
