/*
 * Serves bundled coloring assets to other apps through a ContentProvider. Only openAssetFile does
 * any work: it maps the URI's last path segment to colorings/<segment> in assets. The query,
 * insert, update, delete and type methods return null or 0.
 */
package anime.color.bynumber.sandbox

import android.content.ContentProvider
import android.content.ContentValues
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.net.Uri
import java.io.FileNotFoundException
import java.io.IOException

class ImageProvider : ContentProvider() {

    override fun insert(uri: Uri?, values: ContentValues?): Uri? {
        return null
    }

    override fun query(uri: Uri?, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun onCreate(): Boolean {
        return false
    }

    override fun update(uri: Uri?, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun delete(uri: Uri?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun getType(uri: Uri?): String? {
        return null
    }

    @Throws(FileNotFoundException::class)
    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor? {
        val assetManager = context!!.assets
        val assetName = uri.lastPathSegment ?: throw FileNotFoundException()
        return try {
            // openFd needs the asset to be stored uncompressed in the package; a failure to open
            // it is an IOException, which is printed here and turned into a null result.
            assetManager.openFd("colorings/$assetName")
        } catch (ex: IOException) {
            ex.printStackTrace()
            null
        }
    }
}
