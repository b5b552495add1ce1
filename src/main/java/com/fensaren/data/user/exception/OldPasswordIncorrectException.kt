package com.fensaren.data.user.exception

/** The old password given to a password change is wrong. */
class OldPasswordIncorrectException : Exception()
