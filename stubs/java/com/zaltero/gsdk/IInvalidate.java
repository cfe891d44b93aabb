// Stand-in for the Zaltero PDF SDK (com.zaltero.gsdk), which no registry serves. A library that was never unlocked:
// it accepts no licence key.
package com.zaltero.gsdk;

/**
 * Told by the pen layer (PSI) which areas to draw again. Nothing calls it back here: a PSI is never
 * made by a locked library.
 */
public interface IInvalidate {
}
