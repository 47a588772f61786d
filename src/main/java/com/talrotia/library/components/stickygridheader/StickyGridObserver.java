/*
 * Declares a package-private DataSetObserver subclass that overrides none of its callbacks.
 */
package com.talrotia.library.components.stickygridheader;

import android.database.DataSetObserver;

class StickyGridObserver extends DataSetObserver {
}
