package anime.color.bynumber.sandbox.b

data class DrawingData(
        var x:Int,
        var y:Int,
        var color:Int,
        // id taken from the current time by default
        val id:Int = (System.currentTimeMillis() shl 8 ushr 32).toInt()
)
