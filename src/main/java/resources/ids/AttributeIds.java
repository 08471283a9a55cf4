/*
 * Holds a one-element array with a single resource attribute identifier.
 */
package resources.ids;

public final class AttributeIds {
    public static final int[] attributeIds = {2130969074};
}
