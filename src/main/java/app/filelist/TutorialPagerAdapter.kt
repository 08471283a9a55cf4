/*
 * Shows a fixed two-page tutorial. getItem builds a new TutorialPage for each position and puts
 * that page's string resource id in its arguments under "text", and onViewCreated reads the id
 * back with requireArguments.
 */
package app.filelist

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.ralrovo.phoneswitch.R

/**
 * The first-run tutorial pages: picking files, then sending them.
 */
class TutorialPagerAdapter(fm: FragmentManager, behavior: Int) : FragmentPagerAdapter(fm, behavior) {
    private val pages = intArrayOf(R.string.tutorial_pick, R.string.tutorial_send)

    /**
     * The id is passed in arguments, not a constructor parameter, because the fragment manager
     * recreates fragments through their no-argument constructor and keeps their arguments.
     */
    override fun getItem(position: Int): Fragment = TutorialPage().apply {
        arguments = Bundle().apply { putInt("text", pages[position]) }
    }

    override fun getCount(): Int = pages.size

    class TutorialPage : Fragment(R.layout.tutorial_page) {
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            view.findViewById<TextView>(R.id.tutorialText).setText(requireArguments().getInt("text"))
        }
    }
}
