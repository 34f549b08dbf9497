/*
 * Saves and loads byte arrays under a name in MIDP RMS: read and write each open the store, act on
 * its single record and close it in a finally block, so no store stays open between calls;
 * writeLong and readLong carry one long as eight bytes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Named storage in RMS: each name is a record store holding one record.
 */
public class SaveStore {

	public static boolean exists(String name) {
		// listRecordStores returns null when the suite owns no stores yet.
		String[] names = RecordStore.listRecordStores();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the stored bytes, or null when the store holds no record.
	 */
	public static byte[] read(String name) throws RecordStoreException {
		// With false a missing store throws instead of being created, so callers check exists
		// first.
		RecordStore store = RecordStore.openRecordStore(name, false);
		try {
			if (store.getNumRecords() == 0) {
				return null;
			}
			return store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
		} finally {
			store.closeRecordStore();
		}
	}

	public static void write(byte[] data, String name) throws RecordStoreException {
		RecordStore store = RecordStore.openRecordStore(name, true);
		try {
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				// Overwrites the existing record, so repeated saves keep one record.
				store.setRecord(store.enumerateRecords(null, null, false).nextRecordId(), data, 0, data.length);
			}
		} finally {
			store.closeRecordStore();
		}
	}

	public static void writeLong(long value, String name) throws IOException, RecordStoreException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// DataOutputStream writes the long as eight big-endian bytes, which readLong decodes.
		new DataOutputStream(bytes).writeLong(value);
		write(bytes.toByteArray(), name);
	}

	public static long readLong(byte[] data) throws IOException {
		return new DataInputStream(new ByteArrayInputStream(data)).readLong();
	}
}
