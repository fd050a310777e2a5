/*
 * Renders Article search results, coloring every literal match of the current search key in both
 * title and content, and showing read and like counts plus a free flag.
 */
package com.ixsarex.yuanke.ui.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsarex.yuanke.model.Article
import com.renrolin.xingyun.R
import java.util.regex.Matcher
import java.util.regex.Pattern

class SearchAdapter : BaseQuickAdapter<Article, BaseViewHolder>(R.layout.itmes_right_tag) {
    /**
     * Read during each bind, so a new key shows only in rows bound after it is set, such as after
     * a full refresh.
     */
    var key: String = ""
    override fun convert(helper: BaseViewHolder, item: Article) {
        helper.setText(
            R.id.tv_wz_title,
            matcherSearchTitle(Color.parseColor("#29A3F6"), item.article_name, key)
        )
        helper.setText(
            R.id.tv_wz_mTitle,
            matcherSearchTitle(Color.parseColor("#29A3F6"), item.article_content, key)
        )
        helper.setText(R.id.tv_view, item.article_read.toString())

        helper.setText(R.id.tv_like, item.article_like.toString())

        // setVisible keeps the hidden flag's space in the layout; it shows only when is_free is
        // exactly 1.
        helper.setVisible(R.id.tv_flag, item.is_free == 1)
    }

    /**
     * Scans the whole text with find, adding one color span per match; for text "abcab" and
     * keyword "ab" it colors ranges 0 to 2 and 3 to 5, and the text is returned unchanged when
     * nothing matches.
     */
    fun matcherSearchTitle(color: Int, text: String, keyword: String): SpannableString {
        val s = SpannableString(text)
        // the keyword is matched literally, not as a regular expression
        val p: Pattern = Pattern.compile(Pattern.quote(keyword))
        val m: Matcher = p.matcher(s)
        while (m.find()) {
            val start = m.start()
            val end = m.end()
            s.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return s
    }

}
