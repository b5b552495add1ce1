package com.fensaren.phone_app.di

import android.os.Looper
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import com.fensaren.data.login.repository.LoginRepository
import com.fensaren.data.user.repository.UserRepository
import java.time.Duration
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Signs in a seeded user of the backend stand-in, as the login screen does. */
fun signIn(username: String) = runBlocking {
    val retrofit = NetworkModule.retrofit(NetworkModule.okHttpClient(), NetworkModule.gson())
    val users = UserRepository(RuntimeEnvironment.getApplication(), ApiModule.userApi(retrofit))
    LoginRepository(ApiModule.loginApi(retrofit), ApiModule.userApi(retrofit), users).login(username, "${username}123").getOrThrow()
}

/** Runs the main looper until [value] gives non-null (the app's calls answer on other threads). */
fun <T : Any> await(value: () -> T?): T {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        value()?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}

/** The rows a list collecting [flow] shows after a refresh, as the pages' pull-to-refresh loads them. */
fun <T : Any> items(flow: Flow<PagingData<T>>): List<T> {
    val presenter = object : PagingDataPresenter<T>() {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<T>) {}
    }
    val scope = MainScope()
    scope.launch { flow.collectLatest(presenter::collectFrom) }
    await { presenter.loadStateFlow.value?.refresh?.takeIf { it is LoadState.NotLoading } }
    var reloaded = false
    scope.launch { presenter.loadStateFlow.collect { if (it?.refresh is LoadState.Loading) reloaded = true } }
    presenter.refresh()
    await { presenter.loadStateFlow.value?.refresh?.takeIf { reloaded && it is LoadState.NotLoading } }
    scope.cancel()
    return presenter.snapshot().items
}
