/*
 * Tests the paged-list base fragment through a small subclass that serves words from memory, three
 * per page. The tests check which pages are requested, which of the loading, content, empty and
 * error views is shown, and the adapter's load-more status. Each test hosts the fragment in a
 * Robolectric activity and then drains posted work with settle before it asserts, because the
 * subclass answers on a later main-looper turn. setUp installs a common SDK whose fragment-load
 * check reads loadAllowed, so a test can hold back the first load until it sets the flag and
 * cycles the activity.
 */
package com.evlatro.common.base

import android.app.Application
import android.os.*
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import adapter.BaseItemAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evlatro.common.CommonManager
import com.evlatro.common.ICommonInterface
import com.evlatro.common.R
import com.evlatro.common.base.mvp.IPresenter
import com.evlatro.common.base.view.RefreshConfig
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Example page over the shared base: a word list served in pages of three from memory, answered
 * after a post like a network call. A null source fails with the no-network error.
 */
class PagedWordsFragment : BaseRefreshFragment<String, IPresenter>() {
    /**
     * The source is read when each answer runs, not when the page is requested, so a test can swap
     * it between loads. Seven words give pages of 3, 3 and 1.
     */
    var source: List<String>? = (1..7).map { "word $it" }
    /**
     * Holds every page number passed to loadMoreData, in call order. Tests compare it to prove
     * which loads happened and how many times.
     */
    val requests = mutableListOf<Int>()
    val adapter = object : BaseItemAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(android.R.id.text1, item)
        }
    }

    override fun obtainRefreshConfig() = RefreshConfig(adapter, isCanRefresh = true, isHasLoadMore = true)

    override fun initRecyclerView(recyclerView: RecyclerView) {}

    override fun createPresenter(): IPresenter? = null

    /**
     * Records the page, then answers on a later main-looper turn. For example, page 2 of the seven
     * words drops (2-1)*3 = 3 and takes 3, giving words 4 to 6. It passes page size 3 and the full
     * count as the total.
     */
    override fun loadMoreData(page: Int) {
        requests += page
        Handler(Looper.getMainLooper()).post {
            val all = source
            when {
                // Null is checked before isEmpty, so a null source reaches the error view rather
                // than the empty view.
                all == null -> showBaseErrorView(true)
                all.isEmpty() -> showBaseEmptyView()
                else -> {
                    updateDataDown(all.drop((page - 1) * 3).take(3).toMutableList(), page, 3, all.size)
                    showBaseContentView()
                }
            }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BaseRefreshFragmentTest {
    /**
     * Read live by checkFragmentLoadStatus below. JUnit builds a new test instance per test, so
     * every test starts with the gate open.
     */
    private var loadAllowed = true

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // Reinitialised before every test so the interface captures this instance's loadAllowed.
        // The last override hands the fragment-load gate to that field.
        CommonManager.instance.initApplication(app, app.packageName).initCommonSDK(object : ICommonInterface {
            override fun enableTestToast() = false
            override fun enableDefaultUncaughtException() = false
            override fun enableNetwork() = false
            override fun checkFragmentLoadStatus() = loadAllowed
        })
    }

    private fun host(fragment: PagedWordsFragment): ActivityController<FragmentActivity> {
        // setup() takes the activity through create, start and resume. commitNow runs the
        // transaction before returning, so the fragment's view exists as soon as host returns.
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        controller.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment).commitNow()
        return controller
    }

    /**
     * Advances the main looper by 100 ms twenty times, 2 s in all. The seven-word test shows that
     * answering one page leads to the next request, so one short idle could stop after page 1.
     */
    private fun settle() = repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    /**
     * Returns true only when the view is found and it and all its ancestors are visible. A missing
     * id counts as not shown.
     */
    private fun PagedWordsFragment.shown(id: Int) = requireView().findViewById<View>(id)?.isShown == true

    @Test
    fun loadsPagesUntilTotalAndPullToRefreshStartsOver() {
        val fragment = PagedWordsFragment()
        host(fragment)
        // Page 1 is requested while the fragment is hosted, before any looper time passes, and the
        // loading view is up while it waits.
        assertTrue(fragment.shown(R.id.base_common_loading))
        assertEquals(listOf(1), fragment.requests)

        settle()
        assertTrue(fragment.shown(R.id.base_common_content))
        // Seven words need three pages: 3 + 3 + 1 = 7. After that the status is End and no page 4
        // is requested.
        assertEquals(listOf(1, 2, 3), fragment.requests)
        assertEquals(7, fragment.adapter.data.size)
        assertEquals(LoadMoreStatus.End, fragment.adapter.loadMoreModule.loadMoreStatus)

        fragment.source = listOf("fresh")
        // Pull-to-refresh restarts at page 1, and the answer replaces the seven items rather than
        // being appended to them.
        fragment.getBinding()!!.baseRefreshSwipe.autoRefresh()
        settle()
        assertEquals(listOf(1, 2, 3, 1), fragment.requests)
        assertEquals(listOf("fresh"), fragment.adapter.data)
        // The refresh indicator must stop once the refreshed page has been answered.
        assertFalse(fragment.getBinding()!!.baseRefreshSwipe.isRefreshing)
        // An empty first page from the server clears the list.
        fragment.updateDataDown(null, currentPage = 1)
        assertTrue(fragment.adapter.data.isEmpty())
    }

    @Test
    fun aNewViewOfTheSamePageLoadsItsDataAgain() {
        val fragment = PagedWordsFragment().apply { source = listOf("a") }
        val fragments = host(fragment).get().supportFragmentManager
        settle()
        // Detach destroys the fragment's view and attach creates a new one. The new view goes
        // through loading again and requests page 1 a second time.
        fragments.beginTransaction().detach(fragment).commitNow()
        fragments.beginTransaction().attach(fragment).commitNow()
        assertTrue(fragment.shown(R.id.base_common_loading))
        settle()
        assertEquals(listOf(1, 1), fragment.requests)
        assertTrue(fragment.shown(R.id.base_common_content))
    }

    @Test
    fun loadWaitsForTheGateAndRetryReloadsAfterAnError() {
        // The gate is closed before hosting, so no page is requested, yet the loading view still
        // shows.
        loadAllowed = false
        val fragment = PagedWordsFragment().apply { source = null }
        val controller = host(fragment)
        assertTrue(fragment.requests.isEmpty())
        assertTrue(fragment.shown(R.id.base_common_loading))

        loadAllowed = true
        // Pausing and resuming makes the fragment check the gate again, which is now open.
        controller.pause().resume()
        settle()
        assertEquals(listOf(1), fragment.requests)
        val error = fragment.requireView()
        // A null source turns the answer into an error whose text is the no-network string.
        assertEquals(fragment.getString(R.string.base_common_no_network), error.findViewById<TextView>(R.id.base_common_tv).text)

        fragment.source = listOf("a")
        // The source is changed before retry is clicked, so the reload that follows succeeds.
        // Retry shows the loading view first.
        error.findViewById<View>(R.id.base_common_btn).performClick()
        assertTrue(fragment.shown(R.id.base_common_loading))
        settle()
        assertTrue(fragment.shown(R.id.base_common_content))
        assertFalse(fragment.shown(R.id.base_common_tv))
        assertEquals(listOf("a"), fragment.adapter.data)
    }

    @Test
    fun updateDataAndUpdateMoreDataAppendAndEndAtTotal() {
        val fragment = PagedWordsFragment().apply { source = emptyList() }
        host(fragment)
        settle()
        // The empty source shows the empty view and leaves the adapter with no items, so the
        // counts below start from zero.
        assertTrue(fragment.shown(R.id.base_common_empty))
        val module = fragment.adapter.loadMoreModule

        // Two items out of a total of 3 give Complete, meaning more can still load.
        fragment.updateData(mutableListOf("a", "b"), total = 3)
        assertEquals(LoadMoreStatus.Complete, module.loadMoreStatus)
        fragment.updateData(mutableListOf("c"), total = 3)
        assertEquals(listOf("a", "b", "c"), fragment.adapter.data)
        // Appending c brings the list to 3 items, equal to the total, so the status becomes End.
        assertEquals(LoadMoreStatus.End, module.loadMoreStatus)

        // updateMoreData appends to the list. 4 items against a total of 10 give Complete again.
        fragment.updateMoreData(mutableListOf("d"), pageSize = 1, total = 10)
        assertEquals(4, fragment.adapter.data.size)
        assertEquals(LoadMoreStatus.Complete, module.loadMoreStatus)
        // A null page with total 4, equal to the 4 items held, ends the list.
        fragment.updateMoreData(null, total = 4)
        assertEquals(LoadMoreStatus.End, module.loadMoreStatus)
    }
}
