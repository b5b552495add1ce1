package com.fensaren.phone_app.di

import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.compose.ui.platform.AndroidUiDispatcher
import kotlin.coroutines.ContinuationInterceptor
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.data.user.repository.UserRepository
import java.time.Duration
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shop.refreshShopInfo

/** Signs in a seeded user of the backend stand-in as the login screen does, then loads the shop as the main screen does. */
fun signIn(username: String) = runBlocking {
    val app = RuntimeEnvironment.getApplication()
    val retrofit = NetworkModule.retrofit(NetworkModule.okHttpClient(), NetworkModule.gson())
    val users = UserRepository(app, ApiModule.userApi(retrofit))
    val info = LoginRepository(ApiModule.loginApi(retrofit), ApiModule.userApi(retrofit), users).login(username, "${username}123").getOrThrow()
    refreshShopInfo(info.user.shopId, users, ShopRepository(app, ApiModule.shopApi(retrofit), ApiModule.experienceModeApi(retrofit)))
}

/** Android tells a newly registered network callback at once that the network is up; Robolectric doesn't, so this does. */
fun reportNetwork() {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
    shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
}

/**
 * Compose's main dispatcher (one per process) and the frames it waits for may hang on messages
 * that the looper reset at the end of an earlier test dropped; nothing recomposes then. Posting
 * its callback again, as a message and as a frame callback, resumes them.
 */
fun resumeCompose() {
    val main = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
    fun field(name: String) = main.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(main)
    (field("handler") as Handler).post(field("dispatchCallback") as Runnable)
    Choreographer.getInstance().postFrameCallback(field("dispatchCallback") as Choreographer.FrameCallback)
}

/** Runs the main looper until [value] gives non-null (the app's calls answer on other threads). */
fun <T : Any> await(value: () -> T?): T {
    repeat(300) {
        resumeCompose()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        value()?.let { return it }
        Thread.sleep(50)
    }
    throw AssertionError("timed out")
}

/** The rows a list collecting [flow] shows after a refresh, as the pages' pull-to-refresh loads them. */
fun <T : Any> items(flow: Flow<PagingData<T>>): List<T> {
    val presenter = object : PagingDataPresenter<T>() {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<T>) {}
    }
    val scope = MainScope()
    var updates = 0
    scope.launch(start = CoroutineStart.UNDISPATCHED) { presenter.onPagesUpdatedFlow.collect { updates++ } }
    scope.launch { flow.collectLatest(presenter::collectFrom) }
    fun loaded(after: Int) = await { presenter.loadStateFlow.value?.refresh?.takeIf { updates > after && it is LoadState.NotLoading } }
    loaded(0)
    val before = updates
    presenter.refresh()
    loaded(before)
    scope.cancel()
    return presenter.snapshot().items
}
