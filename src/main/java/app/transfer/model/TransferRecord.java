/*
 * Plain record of a transferred file: name, path, type, size, end and checksum.
 */
package app.transfer.model;

public final class TransferRecord {
    public String name;
    public String path;
    public String type;
    public long size;
    public Long end;
    public String checksum;
}
