/*
 * Checks the separate pieces the call screen is built from, each on its own with small inputs.
 * These are the resolution buttons against RoomParamsHolder in Koin, SafeClickListener's minimum
 * interval, SpacingItemDecoration's edge padding, ArEffectSnapHelper's choice of centred child,
 * EffectsCarouselView's selection callbacks, and RoundedImageView's radius and clip path. The list
 * helper lays out a 320 px horizontal RecyclerView of fixed-width children in a plain Activity, so
 * the decoration and snap tests measure real laid-out views. Host.idle advances simulated time,
 * which the click-interval and carousel tests depend on.
 */
package com.fenriro.fes.room.sdk.ui

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.effect.model.ArEffect
import app.notification2.RoomParamsHolder
import app.room.Quality
import app.ui.adapter.ArEffectSnapHelper
import app.ui.adapter.SpacingItemDecoration
import app.ui.util.SafeClickListener
import com.fenriro.fes.room.sdk.widget.RoundedImageView
import com.fenriro.fes.room.sdk.widget.carousel.EffectsCarouselView
import fenriro.flutter.video_conference.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.Host
import java.time.Duration

/** The rules that the call SDK's screen rests on. */
@RunWith(RobolectricTestRunner::class)
class CallScreenRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = Host(app)

    @After
    fun tearDown() = stopKoin()

    @Test
    fun resolutionButtonsMapToQualities() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val controller = Robolectric.buildActivity(VideoCallActivity::class.java).setup()
        host.idle(Duration.ofSeconds(1))
        // The activity holds exactly one fragment; single() fails otherwise.
        val fragment = controller.get().supportFragmentManager.fragments.single() as VideoCallFragment
        // Reads the same RoomParamsHolder instance the fragment writes to, taken from the Koin
        // global context.
        val state = GlobalContext.get().get<RoomParamsHolder>()
        // Clicks each resolution button in turn and records the room's resolution after each one,
        // so order matters: LOW, MEDIUM, HIGH.
        val qualities = listOf(R.id.lowResButton, R.id.mediumResButton, R.id.highResButton).map {
            controller.get().findViewById<View>(it).performClick()
            host.idle()
            state.roomState.resolution
        }
        assertEquals(listOf(Quality.LOW, Quality.MEDIUM, Quality.HIGH), qualities)
        assertThrows(IllegalArgumentException::class.java) {
            // A checked id that is not one of the three resolution buttons, here btnBack, is
            // rejected with IllegalArgumentException.
            VideoCallFragment.onResolutionChanged(fragment.binding, fragment, fragment.binding.cameraBottomSheet.resolutionGroup, R.id.btnBack)
        }
        // A screen recreated after a rotation keeps only its restored fragment.
        controller.recreate()
        host.idle()
        assertEquals(1, controller.get().supportFragmentManager.fragments.size)
        controller.pause().stop().destroy()
    }

    @Test
    fun safeClicksAreAtLeastTheIntervalApart() {
        var clicks = 0
        // Clicks closer together than 500 ms after the last counted one are dropped.
        val listener = SafeClickListener(500) { clicks++ }
        val view = View(app)
        // Moves the clock a second on before the first click.
        host.idle(Duration.ofSeconds(1))
        listener.onClick(view)
        host.idle(Duration.ofMillis(499))
        listener.onClick(view)
        host.idle(Duration.ofMillis(1))
        listener.onClick(view)
        // Clicks at T, T + 499 and T + 500 ms: the second is 499 ms after the first and is
        // dropped, and the third is 500 ms after it and counts, giving 2.
        assertEquals(2, clicks)
    }

    /** A laid-out horizontal list of items of the given widths, 320 px wide. */
    private fun list(vararg widths: Int, setUp: (RecyclerView) -> Unit = {}): RecyclerView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false) }
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(activity)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // Widths are set at bind time, so each child is exactly the width passed in and 10
                // px high.
                holder.itemView.layoutParams = RecyclerView.LayoutParams(widths[position], 10)
            }
            override fun getItemCount() = widths.size
        }
        // setUp runs before the list is attached and laid out, so decorations take part in the
        // first layout.
        setUp(list)
        // The fixed 320 px width is what the decoration and snap arithmetic below rests on.
        activity.setContentView(FrameLayout(activity).apply { addView(list, FrameLayout.LayoutParams(320, 100)) })
        host.idle()
        return list
    }

    @Test
    fun spacingPadsOnlyTheEdgeItems() {
        // For these arguments 112 equals (320 − 80) / 2 − 8; only the first item gets it on the
        // left and only the last on the right.
        val three = list(80, 80, 80) { it.addItemDecoration(SpacingItemDecoration(80, 8, 320)) }
        val lm = three.layoutManager!!
        assertEquals(listOf(112, 0, 0), (0..2).map { lm.getLeftDecorationWidth(three.getChildAt(it)) })
        assertEquals(listOf(0, 0, 112), (0..2).map { lm.getRightDecorationWidth(three.getChildAt(it)) })
        // A single item is both first and last, so it gets the edge padding on both sides.
        val one = list(80) { it.addItemDecoration(SpacingItemDecoration(80, 8, 320)) }
        assertEquals(listOf(112, 112), one.getChildAt(0).let { listOf(one.layoutManager!!.getLeftDecorationWidth(it), one.layoutManager!!.getRightDecorationWidth(it)) })
    }

    @Test
    fun theSnapHelperPicksTheChildNearestTheCentre() {
        val snap = ArEffectSnapHelper()
        // Centres at 50, 150 and 250: 150 is 10 px from the list's centre at 160.
        val three = list(100, 100, 100)
        snap.attachToRecyclerView(three)
        assertSame(three.getChildAt(1), snap.findSnapView(three.layoutManager!!))
        // The distance is the child's centre minus the list's centre, 150 − 160 = −10 along x,
        // with 0 along y for a horizontal list.
        assertEquals(listOf(-10, 0), snap.calculateDistanceToFinalSnap(three.layoutManager!!, three.getChildAt(1))!!.toList())
        // Centres at 80 and 240 are equally far from 160: the earlier wins.
        val tie = list(160, 160)
        assertSame(tie.getChildAt(0), ArEffectSnapHelper().findSnapView(tie.layoutManager!!))
    }

    @Test
    fun theCarouselReportsEachCentredEffectOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val carousel = EffectsCarouselView(activity, null)
        val selected = ArrayList<String?>()
        carousel.actionCallback = object : EffectsCarouselView.ActionListener {
            override fun onExitClicked() = Unit
            override fun onEffectSelected(effect: ArEffect) { selected += effect.name }
        }
        // The first effect has a null name; the last argument is the index of the effect that
        // starts centred.
        carousel.setEffects(listOf(ArEffect(null, null), ArEffect("a", null), ArEffect("b", null)), 0)
        activity.setContentView(carousel)
        host.idle()
        val list = carousel.findViewById<RecyclerView>(R.id.effectsCarouselRecycler)
        // One carousel step is an item's width plus its spacing.
        val step = app.resources.getDimensionPixelSize(R.dimen.carousel_item_width) + app.resources.getDimensionPixelSize(R.dimen.carousel_item_spacing)
        list.scrollBy(step / 2, 0)
        // Two half-steps add up to one full step, so "a" is centred only after both.
        list.scrollBy(step - step / 2, 0)
        // A scroll event with no movement while "a" stays centred must not report "a" again.
        carousel.scrollListener.onScrolled(list, 0, 0)
        list.scrollBy(step, 0)
        host.idle()
        // null comes from the effect centred at start, before any scroll.
        assertEquals(listOf(null, "a", "b"), selected)
    }

    @Test
    fun roundedImagesTakeTheirRadiusAttribute() {
        // A radius given in px reaches the view unchanged.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.radius, "12px").build()
        assertEquals(12f, RoundedImageView(app, attrs).radius)
        val circle = RoundedImageView(app, null)
        // Without the attribute the radius is −1.
        assertEquals(-1f, circle.radius)
        circle.layout(0, 0, 100, 100)
        circle.updatePath()
        val bounds = android.graphics.RectF()
        circle.path.computeBounds(bounds, true)
        // With radius −1 the path is fitted to the laid-out view, so its bounds are the whole 100
        // × 100 square.
        assertEquals(android.graphics.RectF(0f, 0f, 100f, 100f), bounds)
    }
}
