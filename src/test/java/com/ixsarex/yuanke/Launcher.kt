package com.ixsarex.yuanke

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixsarex.yuanke.ui.MainActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The host's part of the run command: starts the manifest's launcher activity (after the backend
 * stand-in) and follows where it sends the user, saves target/screen.png and prints the texts on
 * screen. -Dyuanke.login=<mobile>:<password> logs in through the login screen first, so the start
 * runs with a stored session.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher : AppTest() {
    @Test
    fun run() {
        System.getProperty("yuanke.login")?.split(":")?.let { (mobile, password) -> login(mobile, password) }
        var activity: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(activity).nextStartedActivity?.let {
            activity = Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get()
        }
        val end = System.currentTimeMillis() + 3000
        waitFor { System.currentTimeMillis() > end }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${activity.javaClass.simpleName} (saved target/screen.png)")
        printTexts(root)
    }

    private fun printTexts(v: View) {
        if (!v.isShown) return
        if (v is TextView && (v.text.isNotBlank() || !v.hint.isNullOrBlank())) println(if (v.text.isNotBlank()) v.text else "[${v.hint}]")
        if (v is ViewGroup) for (i in 0 until v.childCount) printTexts(v.getChildAt(i))
    }
}
