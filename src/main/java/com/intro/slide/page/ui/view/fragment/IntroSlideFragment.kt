package com.intro.slide.page.ui.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.ixdemex.autotap.clicker.R

/**
 * One demo slide: the given layout filled with the title, description and picture of the feature
 * its key names.
 */
class IntroSlideFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val args = requireArguments()
        val view = inflater.inflate(args.getInt(ARG_LAYOUT_RES_ID), container, false)
        // Unknown keys show the first slide's content.
        val (title, description, image) = when (args.getString(ARG_KEY)) {
            "adjustTargetSwipe" -> Triple(
                R.string.intro_adjust_target_swipe_title,
                R.string.intro_adjust_target_swipe_description,
                R.drawable.intro_adjust_target_swipe
            )
            "pauseScript" -> Triple(
                R.string.intro_pause_script_title,
                R.string.intro_pause_script_description,
                R.drawable.intro_pause_script
            )
            else -> Triple(
                R.string.intro_floating_menu_options_title,
                R.string.intro_floating_menu_options_description,
                R.drawable.intro_floating_menu_options
            )
        }
        view.findViewById<TextView>(R.id.tv_slide_title)!!.setText(title)
        view.findViewById<TextView>(R.id.tv_slide_description)!!.setText(description)
        view.findViewById<ImageView>(R.id.iv_slide_image)!!.setImageResource(image)
        return view
    }

    companion object {
        private const val ARG_LAYOUT_RES_ID = "layoutResId"
        private const val ARG_KEY = "key"

        fun newInstance(layoutResId: Int, key: String): IntroSlideFragment {
            val fragment = IntroSlideFragment()
            val args = Bundle()
            args.putInt(ARG_LAYOUT_RES_ID, layoutResId)
            args.putString(ARG_KEY, key)
            fragment.arguments = args
            return fragment
        }
    }
}
