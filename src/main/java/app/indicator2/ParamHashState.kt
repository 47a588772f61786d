/*
 * A marker interface extending State with no members of its own.
 */
package app.indicator2

interface ParamHashState : State
