package zentazo

import app.indicator2.HashedState

/**
 * Sealed, so every stateful option subclass must live in this package and module.
 */
sealed class StatefulZentaZo<STATE : HashedState>(
  override val state: STATE
) : ZentaZo<STATE>() {
  abstract override fun copy(): StatefulZentaZo<STATE>
}
