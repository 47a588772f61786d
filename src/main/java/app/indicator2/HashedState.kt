package app.indicator2

/**
 * States of the sub-chart indicators, compared by their parameters.
 */
interface HashedState : State
