/*
 * Keeps a ranked table of up to three high scores, read from a device record store when
 * constructed and written back after each insertion. Each entry takes two consecutive records: the
 * name, then the score as decimal text. Entry k therefore lives at record IDs 2k+1 and 2k+2.
 * isHighScore and addEntry scan in the same descending order, so a score that passes isHighScore
 * finds its slot in addEntry.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class HighScoreStore {
	private static final String recordStoreName = "starexceed_high";

	private HighScoreEntry[] entries;

	private String name;

	public HighScoreStore() {
		load();
	}

	public HighScoreEntry[] getEntries() {
		return entries;
	}

	/**
	 * Returns true when a slot is empty or the score beats a stored one strictly. With 500, 300,
	 * 100 stored, a score of 100 returns false because ties do not qualify.
	 */
	public boolean isHighScore(short score) {
		for (int i = 0; i < entries.length; i++) {
			if (entries[i] == null || score > entries[i].getScore()) {
				return true;
			}
		}

		return false;
	}

	public void addEntry(String name, short score) {
		for (int i = 0; i < entries.length; i++) {
			if (entries[i] == null || score > entries[i].getScore()) {
				// found the spot
				if (i < entries.length - 1) {
					// make room in the list
					System.arraycopy(entries, i, entries, i + 1, entries.length - (i + 1));
				}

				entries[i] = new HighScoreEntry(name, score);

				break;
			}
		}

		try {
			save();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	private void load() {
		entries = new HighScoreEntry[3];

		RecordStore recordStore = null;

		try {
			// Opened without create, so before the first save this throws and the table stays
			// empty.
			recordStore = RecordStore.openRecordStore(recordStoreName, false);

			// records come in pairs: name, then score
			int numRecords = (byte) recordStore.getNumRecords();
			// An odd record count drops the trailing unpaired record; 5 records are read as two
			// pairs.
			int max = (numRecords - (numRecords % 2));
			int cursor = 0;

			for (int i = 1; i <= max && cursor < entries.length; i += 2, cursor++) {
				entries[cursor] = new HighScoreEntry(new String(recordStore.getRecord(i)), Short.parseShort(new String(recordStore.getRecord(i + 1))));
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void save() throws RecordStoreException {
		RecordStore recordStore = RecordStore.openRecordStore(recordStoreName, true);

		// closed even when a write throws
		try {
			int nextRecordId = recordStore.getNextRecordID();
			int recordCount = 1;

			byte[] bytes = null;

			for (int i = 0; i < entries.length; i++) {
				if (entries[i] != null) {
					bytes = entries[i].getName().getBytes();
				
					// IDs below getNextRecordID already exist and are overwritten in place. Past
					// that point, records are added and rely on receiving the following IDs in
					// order.
					if (recordCount < nextRecordId) {
						recordStore.setRecord(recordCount, bytes, 0, bytes.length);
					
						bytes = String.valueOf(entries[i].getScore()).getBytes();
						recordStore.setRecord(recordCount + 1, bytes, 0, bytes.length);
					} else {
						recordStore.addRecord(bytes, 0, bytes.length);
					
						bytes = String.valueOf(entries[i].getScore()).getBytes();
						recordStore.addRecord(bytes, 0, bytes.length);
					}
				}
			
				// Advances by two even for an empty slot, keeping entry i mapped to records 2i+1
				// and 2i+2.
				recordCount += 2;
			}
		} finally {
			recordStore.closeRecordStore();
		}
	}

	public static class HighScoreEntry {
		private String name;
		private short score;
		
		public HighScoreEntry(String name, short score) {
			this.name = name;
			this.score = score;
		}
		
		public String getName() {
			return this.name;
		}
		
		public short getScore() {
			return this.score;
		}
	}
}
