/*
 * Opens one WebSocket to the backend when the first event callback is set. Each text message is
 * parsed into a WebSocketEventModel and passed to the current callback. Release, also run in
 * onCleared, drops the callback and closes the socket with a normal closure.
 */
package com.fensaren.phone_app.main.view_model

import androidx.lifecycle.ViewModel
import api.ApiEnvironment
import com.fensaren.phone_common.websocket.model.WebSocketEventModel
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import logging.Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import javax.inject.Inject

/** Keeps the WebSocket to the backend open and hands each message to the screen's callback. */
@HiltViewModel
class WebSocketViewModel @Inject constructor(
    private val client: OkHttpClient,
    private val gson: Gson,
) : ViewModel() {
    private var callback: ((WebSocketEventModel) -> Unit)? = null
    private var socket: WebSocket? = null

    /**
     * OkHttp calls these methods on its own reader thread, not the main thread, so the callback
     * runs there too.
     */
    private val listener = object : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, text: String) {
            // A message Gson cannot parse is logged and dropped, and the socket stays open.
            val event = try {
                gson.fromJson(text, WebSocketEventModel::class.java)
            } catch (e: Exception) {
                Logger.error("WebSocket message unreadable: $e")
                return
            }
            callback?.invoke(event)
        }

        // Only logs. The socket field keeps the failed socket, so a later setEventCallback only
        // replaces the callback and opens no new connection.
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Logger.error("WebSocket failure: $t")
        }
    }

    fun setEventCallback(callback: (WebSocketEventModel) -> Unit) {
        this.callback = callback
        // A second call swaps the callback on the existing socket instead of opening another one.
        if (socket == null) {
            socket = client.newWebSocket(Request.Builder().url(ApiEnvironment.webSocketUrl).build(), listener)
        }
    }

    fun release() {
        callback = null
        // Code 1000 is the WebSocket normal-closure status. Clearing the field lets the next
        // setEventCallback reconnect.
        socket?.close(1000, null)
        socket = null
    }

    override fun onCleared() {
        release()
    }
}
