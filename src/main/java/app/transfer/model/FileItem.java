/*
 * Plain holder of a file's name and path.
 */
package app.transfer.model;

public final class FileItem {
    public String name;
    public String path;
}
