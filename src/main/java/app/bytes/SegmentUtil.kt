/*
 * Finds which segment of a SegmentedByteString holds a byte position by binary-searching its
 * directory for byteCount + 1.
 */
package app.bytes

import app.io.SegmentedByteString

fun IntArray.binarySearch(value: Int, fromIndex: Int, toIndex: Int): Int {
    var low = fromIndex
    var high = toIndex - 1

    while (low <= high) {
        val mid = (low + high).ushr(1) // safe from overflows
        val midVal = this[mid]

        when {
            midVal < value -> low = mid + 1
            midVal > value -> high = mid - 1
            else -> return mid // key found
        }
    }
    // A miss returns -(insertion point + 1); segment() undoes this with inv(), e.g. low 3 gives -4
    // and -4.inv() is 3.
    return -(low + 1) // key not found
}

fun SegmentedByteString.segment(byteCount: Int): Int {
    val index = directory.binarySearch(byteCount + 1, 0, segments.size)
    return when {
        index < 0 -> index.inv()
        else -> index
    }
}
