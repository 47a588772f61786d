package util.random

import util.platform.PlatformImplementations
import java.io.Serializable

public abstract class AbstractRandom {
    /**
     * Returns the next random [Int].
     */
    public abstract fun nextInt(): Int

    /**
     * The companion object forwards all its method calls to the platform's default random source.
     */
    companion object Default : AbstractRandom(), Serializable {

        /**
         * The platform source is fetched once, when the companion is first loaded, and reused for
         * every call.
         */
        private val defaultRandom = PlatformImplementations.instance.defaultRandom()

        public override fun nextInt(): Int {
            return defaultRandom.nextInt()
        }

    }
}
