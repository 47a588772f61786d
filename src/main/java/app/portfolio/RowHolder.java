/*
 * Holds a quote row's five text views so they can be reused.
 */
package app.portfolio;

import com.talrotia.library.components.TransTextView;

class RowHolder {
    TransTextView nameView, codeView, priceView, changeView, percentView;
}
