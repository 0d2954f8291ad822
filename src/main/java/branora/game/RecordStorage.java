/*
 * Wraps a named MIDP record store, which the constructor opens and creates if absent. Every
 * exception is swallowed, and if opening fails, store stays null. Each method then does nothing
 * and returns its default: 0 records, a null record or a record ID of 0.
 */
package branora.game;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

final class RecordStorage {
	protected RecordStore store;
	protected String name;
	
	public RecordStorage(String rsName) {
		try {
			name = rsName;
			store = RecordStore.openRecordStore(name, true);
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreException e) {
		}
	}
	
	public final int getRecordCount() {
		int count = 0;
		
		try {
			if (store != null) {
				count = store.getNumRecords();
			}
		} catch (RecordStoreException e) {
		}
		
		return count;
	}
	
	public final byte[] readRecord(int record) {
		byte[] data = null;
		
		try {
			if (store != null) {
				data = store.getRecord(record);
			}
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreException e) {
		}
		
		return data;
	}
	
	public final void writeRecord(int record, byte[] data, int off, int len) {
		try {
			if (store != null) {
				store.setRecord(record, data, off, len);
			}
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreException e) {
		}
	}
	
	public final int addRecord(byte[] data, int off, int len) {
		int record = 0;
		try {
			if (store != null) {
				record = store.addRecord(data, off, len);
			}
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreException e) {
		}
		// Holds the new record's ID, or 0 if the store is missing or the add failed.
		return record;
	}	
}
