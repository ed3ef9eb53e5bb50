/*
 * Declares an empty class that holds an empty nested Holder class.
 */
package unnamed;

public class DownloadHelper {

    public static class Holder {
    }
}
