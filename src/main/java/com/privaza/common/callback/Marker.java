/*
 * Empty interface that declares no methods at all.
 */
package com.privaza.common.callback;

public interface Marker {
}
