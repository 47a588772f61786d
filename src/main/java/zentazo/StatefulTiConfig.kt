/*
 * Narrows copy() so that a copied option stays a StatefulTiConfig, the type SubTiConfigAdapter
 * lists.
 */
package zentazo

import app.indicator2.HashedState

/**
 * Sealed, so every stateful option subclass must live in this package and module.
 */
sealed class StatefulTiConfig<STATE : HashedState>(
  override val state: STATE
) : TiConfig<STATE>() {
  abstract override fun copy(): StatefulTiConfig<STATE>
}
