package com.fensaren.project_common.net

/** The backend's own failure (code -1): the call may be tried again. */
class CommonServerException : Exception()
