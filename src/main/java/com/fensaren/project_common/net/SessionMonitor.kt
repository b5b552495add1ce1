package com.fensaren.project_common.net

import kotlinx.coroutines.flow.Flow
import session.SessionManager

/** The session's state changes: "invalid" once it has ended (a 401 or a sign-out). */
object SessionMonitor {
    fun sessionState(): Flow<String> = SessionManager.state()
}
