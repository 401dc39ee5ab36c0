/*
 * Loads and stores colorings. Pictures come from PNG assets under colorings/. Progress is kept as
 * a JSON int grid, one .txt file per coloring named after it, in a .colorings folder under the
 * ActivityHelper storage directory. loadMyWorks zips saved progress with the bundled pictures and
 * copies each saved grid onto the picture with the same name. Loading runs inside Single.create,
 * so the work happens on subscription. Saving goes through writeColoring, either directly or
 * through saveColoring's Completable.
 */
package anime.color.bynumber.sandbox

import android.app.Application
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import anime.color.bynumber.sandbox.c.ActivityHelper
import anime.color.bynumber.sandbox.ui.myworks.Coloring
import anime.color.bynumber.sandbox.ui.myworks.ProcessColoring
import com.google.gson.Gson
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import rx.Completable
import rx.Observable
import rx.Single
import rx.functions.Func1
import rx.functions.Func2

class ColoringRepository(val application: Application) {

    fun loadMyWorks(): Observable<List<Coloring>> {
        // If reading saved progress fails, the result is an empty list, so the bundled pictures
        // still load with no progress; errors from the bundled assets still reach the subscriber.
        return Observable.zip(loadProgress().onErrorReturn(EmptyListOnError), loadBundledColorings(), ProgressColoringsCombiner)
                .map(ColoringProgressMerger)
    }

    fun writeFile(path: String, fileName: String, data: String) {
        val dir = File(path)
        // mkdir creates only the last folder, so the parent directory must already exist.
        if (!dir.exists()) {
            dir.mkdir()
        }

        // Any exception here is caught and dropped, so writeColoring and saveColoring finish
        // normally even when nothing was written.
        try {
            val file = File(dir, fileName)
            val fw = FileWriter(file)

            val bw = BufferedWriter(fw, 32768)

            // use closes the writer, and the FileWriter under it, even when write throws.
            bw.use {
                bw.write(data)

                bw.flush()
            }
        } catch (e: Exception) {
        }
    }

    fun loadColoring(name: String, withSaved: Boolean): Observable<Coloring> {
        return Single.create(Single.OnSubscribe<Coloring> { sub ->
            val path = getStorageDir()
            val bitmap = application.assets.open("colorings/$name.png").use { BitmapDrawable.createFromStream(it, null) }
            val coloring = Coloring(name, bitmap, null)
            try {
                if (withSaved) {
                    val json = FileReader("$path/$name.txt").use { it.readText() }
                    // Gson turns text such as [[1,2],[3,4]] into two IntArray rows.
                    coloring.array = Gson().fromJson(json, Array<IntArray>::class.java)
                }
            } catch (error: Exception) {
                sub.onError(error)
            }
            sub.onSuccess(coloring)
        }).toObservable()
    }

    /**
     * The write happens only when the Completable is subscribed, on whatever thread that
     * subscription uses.
     */
    fun saveColoring(coloring: Coloring): Completable {
        return Completable.create {
            writeColoring(coloring)
            it.onCompleted()
        }
    }

    internal fun writeColoring(coloring: Coloring) {
        val path = getStorageDir()
        // A coloring whose array is null is written as the JSON text null.
        val json = Gson().toJson(coloring.array)
        // For example, coloring "cat" is stored as cat.txt, and loadProgress strips the suffix
        // back to "cat".
        val name = "${coloring.name}.txt"
        writeFile(path, name, json)
    }

    private fun getStorageDir(): String {
        return ActivityHelper.getStorageDirectory(application, null) + "/.colorings"
    }

    private fun loadProgress(): Observable<List<ProcessColoring>> {
        return Single.create(Single.OnSubscribe<List<ProcessColoring>> { sub ->

            val path = getStorageDir()
            val dir = File(path)
            // Only .txt entries are read, in name order.
            val files = dir.list().sorted().filter { it.endsWith(".txt") }
            val colorings = ArrayList<ProcessColoring>()

            try {
                for (i in 0 until files.size) {
                    val name = files[i]
                    val json = FileReader(path + "/" + files[i]).use { it.readText() }
                    val array = Gson().fromJson(json, Array<IntArray>::class.java)
                    val coloring = ProcessColoring(name.removeSuffix(".txt"), array)
                    colorings.add(coloring)
                }
            } catch (error: Exception) {
                sub.onError(error)
            }

            sub.onSuccess(colorings)

        }).toObservable()
    }

    private fun loadBundledColorings(): Observable<List<Coloring>> {
        return Single.create(Single.OnSubscribe<List<Coloring>> { sub ->
            val files = application.assets.list("colorings").sorted().filter { it.endsWith(".png") && !it.endsWith("vip.png") }
            val colorings = ArrayList<Coloring>()
            for (i in 0 until files.size) {
                val name = files[i]
                val bitmap = application.assets.open("colorings/$name").use { BitmapDrawable.createFromStream(it, null) }
                val coloring = Coloring(name.removeSuffix(".png"), bitmap, null)
                colorings.add(coloring)
            }
            sub.onSuccess(colorings)
        }).toObservable()
    }

    companion object {

        private object EmptyListOnError: Func1<Throwable, List<ProcessColoring>> {
            override fun call(error: Throwable?): ArrayList<ProcessColoring> {
                return arrayListOf()
            }
        }

        private object ProgressColoringsCombiner : Func2<List<ProcessColoring>, List<Coloring>, Pair<List<ProcessColoring>, List<Coloring>>> {
            override fun call(progress: List<ProcessColoring>, colorings: List<Coloring>): Pair<List<ProcessColoring>, List<Coloring>> {
                return Pair(progress, colorings)
            }
        }

        private object ColoringProgressMerger : Func1<Pair<List<ProcessColoring>, List<Coloring>>, List<Coloring>> {
            override fun call(data: Pair<List<ProcessColoring>, List<Coloring>>): List<Coloring> {
                val (progress, colorings) = data
                for (saved in progress) {
                    // Saved progress whose name has no bundled picture is ignored; matched
                    // Coloring objects are changed in place and returned in the same list.
                    val coloring = colorings.firstOrNull { it.name == saved.name }
                    if (coloring != null) {
                        coloring.array = saved.array
                        Log.d("GOOD", "OK")
                    }
                }
                return colorings
            }
        }
    }
}
