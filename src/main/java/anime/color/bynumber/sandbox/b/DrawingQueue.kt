/*
 * Wraps each x, y and color in a DrawingData and adds it to a thread-safe concurrent queue;
 * nothing in this class removes entries.
 */
package anime.color.bynumber.sandbox.b

import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

class DrawingQueue {
    private val queue: Queue<DrawingData> = ConcurrentLinkedQueue<DrawingData>()

    fun addDrawing(x:Int,y:Int,color:Int){
        queue.add(DrawingData(x, y, color))
    }
}
