/*
 * Mutable wrapper around a list of FileItem entries.
 */
package app.transfer.model;

import java.util.ArrayList;

public final class FileItemList {
    public ArrayList<FileItem> items;
}
