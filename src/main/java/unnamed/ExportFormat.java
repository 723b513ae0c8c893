package unnamed;

/**
 * The formats the app shares and exports, each with its MIME type and file extension. toString()
 * gives the MIME type, so a format can stand as an Intent type.
 */
public enum ExportFormat {
    PLAIN("text/plain", "txt"),
    HTML("text/html", "html"),
    CSV("text/csv", "csv"),
    PNG("image/png", "png"),
    COMPRESSED_DATABASE("application/zip", "zip");

    public final String mimeType;
    public final String extension;

    ExportFormat(String mimeType, String extension) {
        this.mimeType = mimeType;
        this.extension = extension;
    }

    @Override
    public String toString() {
        return mimeType;
    }
}
