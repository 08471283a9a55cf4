/*
 * Process-wide holder of one mutable untyped list, shared through the eagerly created INSTANCE.
 */
package com.evdadex.share.util;

import java.util.ArrayList;

public final class TransferListHolder {

    public ArrayList list = new ArrayList();

    public static final TransferListHolder INSTANCE = new TransferListHolder();
}
