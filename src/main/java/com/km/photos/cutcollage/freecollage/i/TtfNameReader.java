/*
 * Reads a font's name from a TrueType file by walking its big-endian table directory to the name
 * table, loading that table into memory and scanning its 12-byte records. The reader field holds
 * the file opened by readFontFamilyName. The sequential helpers consume bytes from it in file
 * order. Any read failure or unsupported version yields null.
 */
package com.km.photos.cutcollage.freecollage.i;

import com.km.aicut.utils.AppUtils;

import java.io.IOException;
import java.io.RandomAccessFile;

class TtfNameReader {

	private RandomAccessFile reader = null;

	/**
	 * Combines two bytes big-endian: bytes 0x01 and 0x02 give 0x0102, which is 258.
	 */
	private int readUnsignedShortAt(byte[] bytes, int startingIndex) {

		int result = 0;
		result = result | (bytes[startingIndex] & 0xff);
		result = result << 8;
		result = result | (bytes[startingIndex + 1] & 0xff);
		return result;
	}

	private void readFully(byte[] bytes) throws IOException {

		int bytesRead = reader.read(bytes);

		// A short read is treated as failure and ends in a null result through the IOException
		// handler.
		if (bytesRead != bytes.length) {
			throw new IOException();
		}
	}

	private int readUnsignedByte() throws IOException {

		int result = 0;
		result = result | (reader.read() & 0xff);
		return result;
	}

	private int readInt() throws IOException {

		int result = 0;
		result = result | (readUnsignedByte() << 24);
		result = result | (readUnsignedByte() << 16);
		result = result | (readUnsignedByte() << 8);
		result = result | readUnsignedByte();

		return result;
	}

	private int readUnsignedShort() throws IOException {

		int result = 0;
		result = result << 8;
		result = result | (readUnsignedByte());
		result = result << 8;
		result = result | readUnsignedByte();

		return result;
	}

	public String readFontFamilyName(String fontPath) {

		try {
			reader = new RandomAccessFile(fontPath, "r");

			int versionNumber = readInt();
			switch (versionNumber) {
			case 0x74727565: // "true" (apple)
			case 0x00010000: // v1 fonts
				break;
			default: // unsupported format
				return null;
			}

			int tableCount = readUnsignedShort();

			// These three header fields are read only to move the position past them to the
			// directory entries.
			int searchRange = readUnsignedShort();
			int entrySelector = readUnsignedShort();
			int rangeShift = readUnsignedShort();

			// Each directory entry is 16 bytes: tag, checksum, offset and length.
			for (int i = 0; i < tableCount; i++) {
				int currentTableTag = readInt();
				int checkSum = readInt();
				int offset = readInt();
				int length = readInt();

				if (currentTableTag == 0x6e616d65) {
					// Read the whole "name" table
					byte[] nameDirectory = new byte[length];
					reader.seek(offset);
					readFully(nameDirectory);
					// The name table header holds the record count at byte 2 and the string
					// storage offset at byte 4, and records start at byte 6.
					int nameCount = readUnsignedShortAt(nameDirectory, 2);
					final int startOfStringOffset = readUnsignedShortAt(
							nameDirectory, 4);

					for (int i2 = 0; i2 < nameCount; i2++) {
						// Record 2, for example, starts at 6 + 24 = 30. Its platform ID is at +0,
						// name ID at +6, length at +8 and offset at +10.
						int targetIndex = 6 + 12 * i2;

						// platform ID
						final int platformId = readUnsignedShortAt(
								nameDirectory, targetIndex);

						final int nameId = readUnsignedShortAt(nameDirectory,
								targetIndex + 6);
						if (nameId == 4) {
							// full font name
							final int nameLength = readUnsignedShortAt(
									nameDirectory, targetIndex + 8);
							final int nameOffset = readUnsignedShortAt(
									nameDirectory, targetIndex + 10);
							int namePosition = nameOffset
									+ startOfStringOffset;

							// Skips records whose text would run past the end of the loaded table.
							if (namePosition < 0
									|| (namePosition + nameLength) >= length) {
								continue;
							}

							// Only platform 1 records are returned, and their bytes are decoded
							// with the default charset.
							if (platformId == 1) {
								return new String(nameDirectory, namePosition,
										nameLength);
							}
						}
					}
				}
			}

		} catch (IOException e) {
			// Exceptionが発生したらnullを返す
			return null;
		} finally {
			// The file is closed on every return path.
			AppUtils.closeQuietly(reader);
		}
		return null;
	}
}
