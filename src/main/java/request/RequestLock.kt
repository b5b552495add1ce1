package request

import kotlinx.coroutines.sync.Mutex

/** A lock that lets one request of a kind run at a time. */
class RequestLock : Mutex by Mutex()
