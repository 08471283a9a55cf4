/*
 * Adds a controls overlay, inflated from video_controls_overlay, on top of the video view that
 * FullscreenVideoView provides.
 */
package com.ralrovo.phoneswitch.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.github.rtoshiro.view.video.FullscreenVideoView
import com.ralrovo.phoneswitch.R

class CustomFullScreenVideoLayout : FullscreenVideoView {
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context) : super(context)

    lateinit var inflatedLayout: RelativeLayout
    override fun init() {
        // The base init runs first, so the overlay is added after any children it creates and is
        // drawn above them.
        super.init()
        val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with a null parent drops the root's XML layout parameters, which is why full
        // width, wrapped height and bottom alignment are set below.
        inflatedLayout = inflater.inflate(R.layout.video_controls_overlay, null) as RelativeLayout
        val rLayoutParams = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        inflatedLayout.layoutParams = rLayoutParams
        addView(inflatedLayout)
    }
}
