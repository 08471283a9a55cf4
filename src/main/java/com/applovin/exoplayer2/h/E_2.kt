/*
 * Defers one of several unrelated calls to a Runnable. The constructor stores four untyped
 * arguments and a selector c_5, and run casts them to the types the chosen case expects before
 * passing them to a static helper. Each instance must be built with arguments that match its
 * selector, because a mismatch only shows up as a ClassCastException when run executes.
 */
package com.applovin.exoplayer2.h

import android.content.Context
import android.widget.ImageView
import com.google.android.datatransport.TransportScheduleCallback
import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler
import com.vungle.ads.internal.downloader.DownloadRequest
import com.vungle.ads.internal.downloader.Downloader
import com.vungle.ads.internal.executor.VungleThreadPoolExecutor
import com.vungle.ads.internal.load.BaseAdLoader
import com.yandex.mobile.ads.impl.dk1
import com.yandex.mobile.ads.impl.ph
import com.yandex.mobile.ads.impl.xx
import com.yandex.mobile.ads.impl.zo
import java.io.File
import kotlin.jvm.internal.Ref

class E_2(
    @JvmField val d: Any?,
    @JvmField val e: Any?,
    @JvmField val f: Any?,
    @JvmField val g: Any?,
    @JvmField val c_5: Int
) : Runnable {
    override fun run() {
        // Selectors 0 to 5 each name one helper, and any other value goes to DefaultScheduler.b.
        when (c_5) {
            0 -> q_2.a_2.e(d as q_2.a_2, e as q_2, f as j_2, g as m_2)
            1 -> BaseAdLoader.c.a(d as File, e as BaseAdLoader.c, f as DownloadRequest, g as BaseAdLoader)
            2 -> com.vungle.ads.internal.load.c_2.a(d as com.vungle.ads.internal.load.c_2.a_2, e as com.vungle.ads.internal.util.l_2, f as Downloader, g as VungleThreadPoolExecutor)
            3 -> dk1.b(d as dk1, e as Context, f as ph, g as zo)
            // Cases 4 and 5 share the same first three argument types and differ only in the
            // fourth.
            4 -> xx.e(d as Ref.ObjectRef<xx>, e as xx, f as String, g as b2.b_2)
            5 -> xx.f(d as Ref.ObjectRef<xx>, e as xx, f as String, g as ImageView)
            else -> DefaultScheduler.b(d as DefaultScheduler, e as TransportContext, f as TransportScheduleCallback, g as EventInternal)
        }
    }
}
