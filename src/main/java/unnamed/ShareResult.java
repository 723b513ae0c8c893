/*
 * Immutable result of a share step that carries optional text and an optional error.
 */
package unnamed;

public final class ShareResult {
    public final String text;
    public final Exception error;

    private ShareResult(String text, Exception error) {
        this.text = text;
        this.error = error;
    }

    /**
     * Bit 1 of flag drops text and bit 2 drops error. For example, flag 1 keeps only error, 2
     * keeps only text, and 3 gives an empty result.
     */
    public ShareResult(String text, Exception error, int flag) {
        this((flag & 1) != 0 ? (String)null : text, (flag & 2) != 0 ? (Exception)null : error);
    }

    public ShareResult() {
        this((String)null, (Exception)null, 3);
    }
}
