/*
 * Draws a grid of square cells from three parallel [x][y] tables (target colours, colour numbers
 * and the colours filled so far) and turns taps into fills. setBitmaps has to run before
 * setColorNumbers, because filledCount is counted from coloredCells during that call. A single tap
 * fills a cell only when the drawing colour equals the cell's target colour. A long tap reports
 * the cell's number instead. Each fill raises onCellFilled, and the fill that completes every
 * colourable cell also raises onAllCellsColored.
 */
package anime.color.bynumber.sandbox.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * The coloring's grid of cells, fitted to the view, all indexed as [x][y]. Empty cells show their
 * colour number; a tap fills a cell when the drawing colour is that cell's colour.
 */
class PixelGridView(context: Context) : View(context) {

    private var colors: Array<IntArray> = emptyArray()

    private var numbers: Array<IntArray> = emptyArray()

    /** The colour of each filled cell, 0 where empty: what is saved. */
    var coloredCells: Array<IntArray> = emptyArray()
        private set

    /**
     * Total number of colourable cells; once filledCount reaches it, the coloring is complete.
     */
    private var cellCount = 0

    private var filledCount = 0

    private var drawingColor = Color.TRANSPARENT

    private var listener: CellListener? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true on down makes onTouchEvent claim the gesture, so the rest of the
        // gesture's events reach the detector.
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            cellAt(e)?.let { (x, y) -> fill(x, y) }
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            // Cells numbered 0 cannot be coloured, so a long tap on them reports nothing.
            cellAt(e)?.let { (x, y) -> if (numbers[x][y] != 0) listener?.onColorPicked(numbers[x][y]) }
        }
    }).apply {
        // Quick taps on neighbouring cells are two fills, not a double tap.
        setOnDoubleTapListener(null)
    }

    fun setBitmaps(bitmap: Bitmap, colors: Array<IntArray>, saved: Array<IntArray>?) {
        this.colors = colors
        // When there are no saved cells, a new table of zeros the size of the bitmap starts the
        // coloring empty.
        coloredCells = saved ?: Array(bitmap.width) { IntArray(bitmap.height) }
        invalidate()
    }

    /**
     * [map] holds each cell's colour number, 0 for cells that are not colourable; [count] is the
     * number of colourable cells.
     */
    fun setColorNumbers(map: Array<IntArray>, count: Int) {
        numbers = map
        cellCount = count
        // Counts from coloredCells, so progress restored through setBitmaps counts toward
        // completion.
        filledCount = coloredCells.sumOf { column -> column.count { it != 0 } }
        invalidate()
    }

    fun setDrawingColor(color: Int) {
        drawingColor = color
    }

    fun setCellListener(listener: CellListener) {
        this.listener = listener
    }

    fun clearColoring() {
        // Clears in place, so coloredCells keeps exposing the same arrays.
        coloredCells.forEach { it.fill(0) }
        filledCount = 0
        listener?.onIncomplete()
        invalidate()
    }

    private fun fill(x: Int, y: Int) {
        // Ignores cells that cannot be coloured, cells already filled and cells of another colour,
        // so a repeated tap never raises filledCount a second time.
        if (numbers[x][y] == 0 || coloredCells[x][y] != 0 || colors[x][y] != drawingColor) return
        coloredCells[x][y] = drawingColor
        filledCount++
        invalidate()
        listener?.onCellFilled(x, y, drawingColor)
        // Testing for equality fires completion once, on the fill that reaches the total.
        if (filledCount == cellCount) listener?.onAllCellsColored()
    }

    /**
     * Uses the smaller of the two fits so that cells stay square: a 1000 by 640 view over 10 by 8
     * cells gives min(100, 80) = 80.
     */
    private fun cellSize() = if (numbers.isEmpty()) 0f
            else minOf(width.toFloat() / numbers.size, height.toFloat() / numbers[0].size)

    private fun cellAt(e: MotionEvent): Pair<Int, Int>? {
        val size = cellSize()
        if (size <= 0f) return null
        // floor is used instead of plain truncation: -0.5 becomes -1, which the range check
        // rejects, whereas toInt alone would give 0.
        val x = Math.floor((e.x / size).toDouble()).toInt()
        val y = Math.floor((e.y / size).toDouble()).toInt()
        return if (x in numbers.indices && y in numbers[x].indices) Pair(x, y) else null
    }

    override fun onTouchEvent(event: MotionEvent) = gestures.onTouchEvent(event)

    override fun onDraw(canvas: Canvas) {
        val size = cellSize()
        paint.textAlign = Paint.Align.CENTER
        // Numbers are half a cell high, with their baseline at 0.7 of the cell's height.
        paint.textSize = size / 2
        for (x in numbers.indices) {
            for (y in numbers[x].indices) {
                val left = x * size
                val top = y * size
                paint.style = Paint.Style.FILL
                // A filled cell shows its fill, a cell that cannot be coloured shows white, and an
                // empty colourable cell shows a separate fixed fill.
                paint.color = when {
                    coloredCells[x][y] != 0 -> coloredCells[x][y]
                    numbers[x][y] == 0 -> Color.WHITE
                    else -> 0xFFEEEEEE.toInt()
                }
                canvas.drawRect(left, top, left + size, top + size, paint)
                // A second, stroked pass draws each cell's outline on top of its fill.
                paint.style = Paint.Style.STROKE
                paint.color = Color.LTGRAY
                canvas.drawRect(left, top, left + size, top + size, paint)
                if (numbers[x][y] != 0 && coloredCells[x][y] == 0) {
                    paint.style = Paint.Style.FILL
                    paint.color = Color.DKGRAY
                    canvas.drawText(numbers[x][y].toString(), left + size / 2, top + size * 0.7f, paint)
                }
            }
        }
    }

    interface CellListener {

        fun onCellFilled(x: Int, y: Int, color: Int)

        fun onAllCellsColored()

        fun onIncomplete()

        fun onColorPicked(colorIndex: Int)
    }
}
