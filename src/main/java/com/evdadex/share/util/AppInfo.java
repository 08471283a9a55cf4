/*
 * Empty serializable type with no fields, so its instances carry no data.
 */
package com.evdadex.share.util;

import java.io.Serializable;

public class AppInfo implements Serializable {
}
