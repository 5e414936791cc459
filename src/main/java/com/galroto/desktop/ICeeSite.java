/*
 * Marker interface with no members; implementing it is its only effect.
 */
package com.galroto.desktop;

public interface ICeeSite {
}
