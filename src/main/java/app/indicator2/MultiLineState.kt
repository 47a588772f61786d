/*
 * Base of the four-line averages SmaState and WmaState. Each subclass overrides the four
 * visibility flags with its own serialized properties, so one screen can toggle lines for either
 * kind.
 */
package app.indicator2

/**
 * State of a moving average with four lines: a period and a visibility flag for each line.
 */
abstract class MultiLineState(
    isActive: Boolean,
    timePeriod1: Int,
    timePeriod2: Int,
    timePeriod3: Int,
    timePeriod4: Int,
    isShowLine1: Boolean,
    isShowLine2: Boolean,
    isShowLine3: Boolean,
    isShowLine4: Boolean,
) : ParamHashState {
    abstract var isShowLine1: Boolean
    abstract var isShowLine2: Boolean
    abstract var isShowLine3: Boolean
    abstract var isShowLine4: Boolean
}
