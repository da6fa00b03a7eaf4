/*
 * Declares an empty abstract class with no fields, constructors or methods.
 */
package com.zentelio.player;

public abstract class PlayerMarkerBaseH {
}
