package app.chart.layout

/**
 * Extra drawing detail a highlighted range may carry (SectionHighlight, SpecificPeriodValue,
 * RangeBar); none of them gives one yet, so the slot is always null.
 */
class RangeExtra
