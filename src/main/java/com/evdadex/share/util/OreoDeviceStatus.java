/*
 * Four connection states, from scanning through connected and disconnected to a failed connection
 * attempt.
 */
package com.evdadex.share.util;

public enum OreoDeviceStatus {
    SCANNING,
    CONNECTED,
    DISCONNECTED,
    UNABLE_TO_CONNECT
}
