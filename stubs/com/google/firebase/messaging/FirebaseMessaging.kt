// Stand-in for Firebase Messaging (the push service is not served here): its token is made on this
// machine, once, and handed out by a task that completes in the background.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task

import java.util.UUID

import kotlin.concurrent.thread

class FirebaseMessaging private constructor() {
    private val token = UUID.randomUUID().toString()

    /** The push token, as a task. */
    fun getToken(): Task = Task().also { thread { it.finish(token) } }

    companion object {
        private val instance = FirebaseMessaging()

        fun getInstance() = instance
    }
}
