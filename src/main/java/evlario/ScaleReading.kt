/*
 * One parsed scale reading: weight in kg, impedance in ohms when the frame carries one, and a flag
 * the parsers set to false for a single, not yet stabilized, sample.
 */
package evlario

data class ScaleReading(val weight: Double, val impedance: Double?, val stabilized: Boolean)
