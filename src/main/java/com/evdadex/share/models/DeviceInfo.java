/*
 * Serializable holder for the name a device reports about itself.
 */
package com.evdadex.share.models;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    public String deviceName;
}
