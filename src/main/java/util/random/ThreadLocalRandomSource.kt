package util.random

/**
 * Supplies the java.util.Random read from RandomStorage each time implementation is accessed.
 */
internal class ThreadLocalRandomSource : PlatformRandom() {
    private val randomStorage = RandomStorage()

    override val implementation: java.util.Random
        get() = randomStorage.get()
}
