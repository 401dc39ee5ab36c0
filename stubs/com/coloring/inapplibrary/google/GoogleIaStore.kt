// Stand-in for the billing library's Google Play store (see InAppLibrary.kt): it holds the key and
// reaches no store.
package com.coloring.inapplibrary.google

class GoogleIaStore(val key: String)
