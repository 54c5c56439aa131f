package rm.com.android.sdk.ads.webview;

/**
 * Commands a page sends as mraid://command?params URLs. toString gives the command's name.
 */
enum BridgeCommand {
    CLOSE("close"),
    EXPAND("expand"),
    RESIZE("resize"),
    SET_ORIENTATION_PROPERTIES("setOrientationProperties"),
    USE_CUSTOM_CLOSE("useCustomClose"),
    OPEN("open"),
    STORE_PICTURE("storePicture");

    private final String name;

    BridgeCommand(String name) {
        this.name = name;
    }

    /**
     * Case is ignored, since a page's host part may reach us lower-cased. Returns null when no
     * command matches.
     */
    static BridgeCommand fromName(String name) {
        // Linear scan over the seven values. A null or unmatched name falls through to null, which
        // the caller reports as an unknown command.
        for (BridgeCommand command : values()) {
            if (command.name.equalsIgnoreCase(name)) {
                return command;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
