/*
 * Empty interface with no methods; implementing it adds only a type.
 */
package com.evdadex.share.util;

public interface Marker {
}
