/*
 * A single-line text view that scrolls its text endlessly as a marquee, configured the same way by
 * every constructor through configureMarquee.
 */
package com.xyz.common.customView

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 *@描述： 自定义滚动文本
 */
class MarqueeTextView : AppCompatTextView {
    constructor(context: Context) : super(context) {
        includeFontPadding = false
        configureMarquee()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        configureMarquee()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        configureMarquee()
    }

    /**
     * TextView runs the marquee only while the view reports focus, so always answering true keeps
     * the text scrolling without the view taking real focus.
     */
    override fun isFocused(): Boolean {
        return true
    }

    private fun configureMarquee() {
        ellipsize = TextUtils.TruncateAt.MARQUEE // 以跑马灯的方式显示(动画横向移动)
        isSingleLine = true         // 单行显示
        marqueeRepeatLimit = -1     // 同socre(-1)一样 设置为 marquee_forever 表示表示不断滚动
    }
}
