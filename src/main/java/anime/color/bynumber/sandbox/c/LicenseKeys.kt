/*
 * Supplies the store licence key through a single accessor, get.
 */
package anime.color.bynumber.sandbox.c

object LicenseKeys {

    /**
     * The store's licence key. The app ships none.
     */
    fun get(): String = ""
}
