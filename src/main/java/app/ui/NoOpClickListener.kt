package app.ui

import android.view.View

/** A click listener that does nothing; AudioPreview sets it on its seek buttons. */
class NoOpClickListener(val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
