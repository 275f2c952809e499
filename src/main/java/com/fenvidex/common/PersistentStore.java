/*
 * Saves and loads strings as records of one named record store, opening and closing it on each
 * call and passing index as the record ID.
 */
package com.fenvidex.common;

import javax.microedition.rms.RecordStore;

public final class PersistentStore {

	public static String storeName = "userData";

	/**
	 * Saves a record under the given index.
	 * 
	 * @param index
	 * @param data
	 * @return -1 * index on fail, 0 on success
	 */
	public static int saveRecord(int index, String data) {
		int success = 0;
		try {
			byte record[] = data.getBytes();
			RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
			// Adds empty records until the count reaches index, e.g. index 3 on an empty store
			// adds three before the overwrite.
			if (recordStore.getNumRecords() < index) {
				while (recordStore.getNumRecords() != index) {
					recordStore.addRecord(null, 0, 0);
				}
			}
			recordStore.setRecord(index, record, 0, record.length);
			recordStore.closeRecordStore();
		} catch (Exception e) {
			success = -index;
		}
		return success;
	}

	public static String loadRecord(int index) {
		String data = "";
		byte[] dataByteArray;
		try {
			RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
			// Any failure, or an index above the record count, yields the empty string.
			if (recordStore.getNumRecords() >= index) {
				dataByteArray = recordStore.getRecord(index);
				data = new String(dataByteArray);
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
		return data;
	}
}
