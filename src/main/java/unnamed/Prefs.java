/*
 * Saves one setting in the record store "prefs", replacing the first record that starts with
 * "key=" or otherwise appending one. The store is closed in finally on every path.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Settings kept in the record store "prefs", one "key=value" record each.
 */
public final class Prefs {
    public static void put(String key, String value) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("prefs", true);
            byte[] data = (key + "=" + value).getBytes("UTF-8");
            for (int id = 1; id < store.getNextRecordID(); id++) {
                // A deleted or unreadable record id throws, and that id is skipped.
                try {
                    String record = new String(store.getRecord(id), "UTF-8");
                    if (record.startsWith(key + "=")) {
                        store.setRecord(id, data, 0, data.length);
                        // Returning here still runs finally, so the store is closed.
                        return;
                    }
                } catch (Exception e) {
                }
            }
            store.addRecord(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }
}
