/*
 * Enumerates two delivery kinds, UNKNOWN and DIRECT_DOWNLOAD, with no extra data.
 */
package unnamed;

public enum DeliveryType {
    UNKNOWN,
    DIRECT_DOWNLOAD
}
