/*
 * Kept as a test so it gets the same server setup as the tests. Native graphics and a fixed 360 by
 * 640 dp extra-high-density screen give the drawing real pixels and a known size.
 */
package com.zalretro.passenger

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalretro.passenger.ui.activity.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (not a test): launches the app against the server stand-in, follows the
 * launcher to the screen it opens, prints that screen's visible texts and saves it as
 * target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp : ServerTest() {

    @Test
    fun start() {
        val splash = start(SplashActivity::class.java)
        waitFor { splash.isFinishing }
        val next = nextStarted(splash)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(next.component!!.className) as Class<android.app.Activity>
        // visible() attaches the window, so the decor view is laid out before its texts are read
        // and it is drawn.
        val screen = Robolectric.buildActivity(type, next).setup().visible().get()
        val root = screen.window.decorView
        println("Screen: ${screen.javaClass.simpleName}")
        texts(root).forEach { println("  $it") }
        // At least 1 by 1 pixel, since createBitmap refuses zero sizes.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Relative to the working directory; the target folder must already exist.
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/start-screen.png")
    }

    /**
     * Depth-first; a hidden view hides its whole subtree, and blank texts are skipped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
