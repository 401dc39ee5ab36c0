// Stand-in for Answers, an analytics service that no registry here serves: events are written to
// the log.
package com.crashlytics.android.answers

import android.util.Log

class Answers private constructor() {

    fun logCustom(event: CustomEvent) {
        Log.i("Answers", event.toString())
    }

    companion object {
        private val instance = Answers()

        fun getInstance() = instance
    }
}

class CustomEvent(private val name: String) {

    private val attributes = LinkedHashMap<String, String?>()

    fun putCustomAttribute(key: String, value: String?): CustomEvent {
        attributes[key] = value
        return this
    }

    override fun toString() = "$name $attributes"
}
