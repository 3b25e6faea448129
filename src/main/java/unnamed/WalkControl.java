package unnamed;

/**
 * Walks the character to another map: asks the server for the map change once a second until the
 * map arrives. The server's refusal stops the walk.
 */
public final class WalkControl {
    public static boolean autoWalking;
    public static String refusal = "Không thể đến";
    private static int targetMap = -1;
    private static long lastRequest;

    public static void startWalking(int mapId) {
        // A repeat call for the same map keeps lastRequest, so it forces no extra request.
        if (autoWalking && targetMap == mapId) {
            return;
        }
        targetMap = mapId;
        autoWalking = true;
        // 0 makes the next update send its request at once.
        lastRequest = 0;
    }

    public static void update() {
        if (!autoWalking || !GameContext.online) {
            return;
        }
        // Reaching the map by any route ends the walk before another request goes out.
        if (MapUtil.mapId == targetMap) {
            autoWalking = false;
            return;
        }
        long now = System.currentTimeMillis();
        // At most one map-change request goes out per 1000 ms while the map differs.
        if (now - lastRequest >= 1000) {
            lastRequest = now;
            MobManager.getInstance().changeMap(targetMap);
        }
    }

    /** The map has arrived: the walk ends when it is the one walked to. */
    public static void onMapChanged() {
        if (MapUtil.mapId == targetMap) {
            autoWalking = false;
        }
    }

    /** After a stall: the walk goes on with a new request at once. */
    public static void resumePathing() {
        lastRequest = 0;
    }

    /** Takes the server's refusal of a map change: the walk stops and the text is not listed. */
    public static boolean checkSystemMessage(String text) {
        // Only while walking; otherwise the text is returned as unhandled so it is listed.
        if (autoWalking && text.startsWith(refusal)) {
            autoWalking = false;
            // Cleared so onMapChanged no longer matches the old target.
            targetMap = -1;
            return true;
        }
        return false;
    }
}
