/*
 * Parses a zip archive's trailing records from an in-memory byte buffer that holds only the last
 * buffSize bytes of an archive of realZipSize bytes. readAllHeaders puts a fresh ZipModel in the
 * shared zipModel field and reads the end of central directory record into it. It then reads the
 * central directory, whose offset comes from that record and is shifted into buffer positions.
 * Each reading step rewinds the stream with reset and skips to a buffer position, then reads
 * little-endian fields in their on-disk order. Malformed data is reported with ZipException.
 */
package com.ralvavan.utils.web.stream.model;

import com.ralvavan.utils.web.stream.exception.ZipException;
import com.ralvavan.utils.web.stream.util.Raw;
import com.ralvavan.utils.web.stream.util.ZipUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class HeaderByteReader extends HeaderReader {

	private ZipModel zipModel;
	/**
	 * Byte length of the whole archive, used to map archive offsets into the buffer.
	 */
	protected long _realZipSize;
	/**
	 * Archive bytes held in the buffer, which is the archive's tail.
	 */
	protected int _buffSize;

	public HeaderByteReader(ByteArrayInputStream inputStream, int buffSize, long realZipSize) {
		super(inputStream);
		_realZipSize = realZipSize;
		_buffSize = buffSize;
	}

	public ZipModel readAllHeaders() throws IOException {
		return readAllHeaders(null);
	}

	public ZipModel readAllHeaders(String fileNameCharset) throws IOException {
		zipModel = new ZipModel();
		zipModel.setFileNameCharset(fileNameCharset);
		// The end record must be read first: it sets the split flag on the model and supplies the
		// entry count and offset that readCentralDirectory needs, which throws if the record is
		// missing.
		zipModel.setEndCentralDirRecord(readEndOfCentralDirectoryRecord());
		zipModel.setCentralDirectory(readCentralDirectory());

		return zipModel;
	}

	public EndCentralDirRecord readEndOfCentralDirectoryRecord() throws IOException {
		if (_inputStream == null)
			throw new ZipException("random access file was null ", 6);

		try {
			byte[] intBuff = new byte[4];
			// The first probe is the latest spot where the fixed 22-byte end record can start.
			long offsetEndCentral = this._buffSize - 22;
			long sigCentralDirectory= 0;
			int nbTry = 0;
			EndCentralDirRecord endCentralDirRecord = new EndCentralDirRecord();

			// scan backwards from the end of the buffer for the end of central directory signature
			do {
				// The post-decrement moves each probe one byte earlier; with a 4096-byte buffer
				// the probes run from 4074 down to 1074.
				_inputStream.reset();
				_inputStream.skip(offsetEndCentral--);

				_inputStream.read(intBuff);
				sigCentralDirectory = Raw.readIntLittleEndian(intBuff, 0);
				// After 3001 probes the scan stops, and the check below throws.
				if (++nbTry > 3000) {
					break;
				}
			} while (sigCentralDirectory != 101010256L);

			if (sigCentralDirectory != 101010256L) {
				throw new ZipException("zip headers not found. probably not a zip file", 7);
			}

			// After a hit the stream sits just past the signature, so the fields follow in record
			// order without another skip.
			byte[] shortBuff = new byte[2];
			endCentralDirRecord.setSignature(101010256L);
			_inputStream.read(shortBuff);
			endCentralDirRecord.setNoOfThisDisk(Raw.readShortLittleEndian(shortBuff, 0));

			_inputStream.read(shortBuff);
			endCentralDirRecord.setNoOfThisDiskStartOfCentralDir(Raw
					.readShortLittleEndian(shortBuff, 0));

			_inputStream.read(shortBuff);
			endCentralDirRecord.setTotNoOfEntriesInCentralDirOnThisDisk(Raw
					.readShortLittleEndian(shortBuff, 0));

			_inputStream.read(shortBuff);
			endCentralDirRecord.setTotNoOfEntriesInCentralDir(Raw
					.readShortLittleEndian(shortBuff, 0));

			_inputStream.read(intBuff);
			endCentralDirRecord.setSizeOfCentralDir(Raw.readIntLittleEndian(intBuff, 0));

			// This offset counts from the archive start, not from the buffer.
			_inputStream.read(intBuff);
			long offSetStartCentralDirWRTStartDiskNo = Raw.readLongLittleEndian(
					getLongByteFromIntByte(intBuff), 0);
			endCentralDirRecord.setOffsetOfStartOfCentralDir(offSetStartCentralDirWRTStartDiskNo);

			_inputStream.read(shortBuff);
			int commentLength = Raw.readShortLittleEndian(shortBuff, 0);
			endCentralDirRecord.setCommentLength(commentLength);

			if (commentLength > 0) {
				byte[] commentBuf = new byte[commentLength];
				_inputStream.read(commentBuf);
				String comment = new String(commentBuf);
				endCentralDirRecord.setComment(comment);
				endCentralDirRecord.setCommentBytes(commentBuf);
			} else {
				endCentralDirRecord.setComment(null);
			}
			
			int totalNumberOfDisks = endCentralDirRecord.getNoOfThisDisk();
			// zipModel is null when this public method runs before any readAllHeaders call, and
			// then only the record is returned; a nonzero disk number marks a split archive.
			if (zipModel != null) {
				if (totalNumberOfDisks > 0) {
					zipModel.setSplitArchive(true);
				} else {
					zipModel.setSplitArchive(false);
				}
			}

			return endCentralDirRecord;

		} catch (IOException e) {
			throw e;
		}
	}

	private CentralDirectory readCentralDirectory() throws IOException {
		if (zipModel.getEndCentralDirRecord() == null)
			throw new ZipException("EndCentralRecord was null, maybe a corrupt zip file");

		try {
			CentralDirectory centralDirectory = new CentralDirectory();
			ArrayList<FileHeader> fileHeaders = new ArrayList<FileHeader>();
			Map<String, FileHeader> fileHeadersMap = centralDirectory.getFileHeadersMap();
			FileHeader fileHeader;
			EndCentralDirRecord endCentralDirRecord = zipModel.getEndCentralDirRecord();
			long offSetStartCentralDir = endCentralDirRecord.getOffsetOfStartOfCentralDir();
			int centralDirEntryCount = endCentralDirRecord.getTotNoOfEntriesInCentralDir();
			
			// the buffer only holds the tail of the zip, so shift the offset accordingly
			long offset = offSetStartCentralDir - (this._realZipSize - this._buffSize);
			// For a 100000-byte archive held as a 4096-byte tail with the directory at 97000, the
			// buffer position is 97000 - 95904 = 1096; the directory must lie inside the tail for
			// this to be non-negative.
			_inputStream.reset();
			_inputStream.skip(offset);
			
			byte[] intBuff = new byte[4];
			byte[] shortBuff = new byte[2];

			long totalCompressedSize = 0;
			// Each of the counted entries must begin with the central header signature, or the
			// read fails naming its one-based index.
			for (int i = 0; i < centralDirEntryCount; i++) {
				fileHeader = new FileHeader();

				_inputStream.read(intBuff);
				int signature = Raw.readIntLittleEndian(intBuff, 0);
				if (signature != 33639248L) {
					throw new ZipException("Expected central directory entry not found (#"
							+ (i + 1) + ")");
				}
				fileHeader.setSignature(signature);

				_inputStream.read(shortBuff);
				int versionMadeBy = Raw.readShortLittleEndian(shortBuff, 0);
				fileHeader.setVersionMadeBy(versionMadeBy);

				_inputStream.read(shortBuff);
				int versionNeededToExtract = Raw.readShortLittleEndian(shortBuff, 0);
				fileHeader.setVersionNeededToExtract(versionNeededToExtract);

				_inputStream.read(shortBuff);
				// Bit 0x800 of the flag word marks a UTF-8 name and bit 0 of its low byte marks
				// encryption; genBitFlag is the same array as shortBuff, not a copy.
				fileHeader.setFileNameUTF8Encoded((Raw.readShortLittleEndian(shortBuff, 0) & 0x800) != 0);

				byte[] genBitFlag = shortBuff;
				if ((genBitFlag[0] & 1) != 0 ) {
					fileHeader.setEncrypted(true);
				}
				// The shared buffers are reused for every field, so stored byte arrays are cloned;
				// without the clone they would be overwritten by the next read.
				fileHeader.setGeneralPurposeFlag(shortBuff.clone());
				fileHeader.setDataDescriptorExists((byte)(shortBuff[0] >> 3) == 0x01);

				_inputStream.read(shortBuff);
				fileHeader.setCompressionMethod(Raw.readShortLittleEndian(shortBuff, 0));

				_inputStream.read(intBuff);
				fileHeader.setLastModFileTime(Raw.readIntLittleEndian(intBuff, 0));

				_inputStream.read(intBuff);
				fileHeader.setCrc32(Raw.readIntLittleEndian(intBuff, 0));
				fileHeader.setCrcBuff(intBuff.clone());

				_inputStream.read(intBuff);
				fileHeader.setCompressedSize(Raw.readLongLittleEndian(getLongByteFromIntByte(intBuff), 0));

				_inputStream.read(intBuff);
				fileHeader.setUncompressedSize(Raw.readLongLittleEndian(getLongByteFromIntByte(intBuff), 0));

				_inputStream.read(shortBuff);
				int fileNameLength = Raw.readShortLittleEndian(shortBuff, 0);
				fileHeader.setFileNameLength(fileNameLength);

				_inputStream.read(shortBuff);
				fileHeader.setExtraFieldLength(Raw.readShortLittleEndian(shortBuff, 0));

				_inputStream.read(shortBuff);
				int fileCommentLength = Raw.readShortLittleEndian(shortBuff, 0);
				fileHeader.setFileComment(null);

				_inputStream.read(shortBuff);
				fileHeader.setDiskNumberStart(Raw.readShortLittleEndian(shortBuff, 0));

				_inputStream.read(shortBuff);
				fileHeader.setInternalFileAttr(shortBuff.clone());

				_inputStream.read(intBuff);
				fileHeader.setExternalFileAttr(intBuff.clone());

				_inputStream.read(intBuff);
				// The mask keeps only the low 32 bits, so the local header offset is non-negative.
				fileHeader.setOffsetLocalHeader((Raw.readLongLittleEndian(getLongByteFromIntByte(intBuff), 0) & 0xffffffffL));

				if (fileNameLength > 0) {
					byte[] fileNameBuf = new byte[fileNameLength];
					_inputStream.read(fileNameBuf);
					String fileName = null;
					if(ZipUtil.isStringNotNullAndNotEmpty(zipModel.getFileNameCharset())) {
						fileName = new String(fileNameBuf,
								zipModel.getFileNameCharset());
					} else {
						fileName = ZipUtil.decodeFileName(fileNameBuf,
								fileHeader.isFileNameUTF8Encoded());
					}
					if (fileName == null) {
						throw new ZipException("fileName is null when reading central directory");
					}
					// A drive prefix is dropped: with "/" as separator, "c:/dir/a.txt" becomes
					// "dir/a.txt".
					if (fileName.indexOf(":" + System.getProperty("file.separator")) >= 0) {
						fileName = fileName.substring(fileName.indexOf(":"
								+ System.getProperty("file.separator")) + 2);
					}
					// Any name segment equal to "..", split on either slash, rejects the whole
					// directory; "a/../b" fails while "a..b" passes.
					if (hasParentSegment(fileName)) {
						throw new ZipException("invalid entry name in central directory: " + fileName);
					}

					fileHeader.setFileName(fileName);

					// A trailing slash or backslash marks a directory entry; an empty name stays
					// null and keeps the default flag.
					boolean isDirectory = (fileName.endsWith("/") || fileName.endsWith("\\")) ? true
							: false;
					fileHeader.setDirectory(isDirectory);

				} else {
					fileHeader.setFileName(null);
				}

				// Extra data and then the comment must follow the name in this order, since each
				// read continues where the last one stopped; skipping one would misalign every
				// later entry.
				readAndSaveExtraDataRecord(fileHeader);

				if (fileCommentLength > 0) {
					byte[] fileCommentBuf = new byte[fileCommentLength];
					_inputStream.read(fileCommentBuf);
					String fileComment = new String(fileCommentBuf);
					fileHeader.setFileComment(fileComment);
				}

				// the previous entry ends where this one's local header starts
				int size = fileHeaders.size();
				// With local headers at 0, 500 and 1200, the first entry gets end 500 and the
				// second 1200; the last entry gets no end here.
				if (size > 0) {
					FileHeader previousHeader = fileHeaders.get(size - 1);
					previousHeader.setEndOffsetLocalHeader(fileHeader.getOffsetLocalHeader());
				}

				fileHeaders.add(fileHeader);
				// A repeated name replaces the earlier header in the map, but both stay in the
				// list; a null name is stored under the null key.
				fileHeadersMap.put(fileHeader.getFileName(), fileHeader);
				totalCompressedSize += fileHeader.getCompressedSize();
			}

			centralDirectory.setFileHeaders(fileHeaders);

			centralDirectory.setCompressedSizeTotal(totalCompressedSize);

			DigitalSignature digitalSignature = new DigitalSignature();
			// Four more bytes are read after the last entry; anything but the digital signature
			// marker returns the directory without a signature.
			_inputStream.read(intBuff);
			int signature = Raw.readIntLittleEndian(intBuff, 0);

			if (signature != 84233040L) {
				return centralDirectory;

			} else {
				digitalSignature.setHeaderSignature(signature);

				_inputStream.read(shortBuff);
				int sizeOfData = Raw.readShortLittleEndian(shortBuff, 0);
				digitalSignature.setSizeOfData(sizeOfData);

				if (sizeOfData > 0) {
					byte[] signatureDataBuff = new byte[sizeOfData];
					_inputStream.read(signatureDataBuff);
					String signatureData = new String(signatureDataBuff);
					digitalSignature.setSignatureData(signatureData);
				}
				centralDirectory.setDigitalSignature(digitalSignature);
			}

			return centralDirectory;

		} catch (IOException e) {
			throw e;
		}
	}

	private static boolean hasParentSegment(String name) {
		for (String part : name.split("[/\\\\]")) {
			if ("..".equals(part)) {
				return true;
			}
		}
		return false;
	}

	private void readAndSaveExtraDataRecord(FileHeader fileHeader) throws ZipException {
		if (fileHeader == null) {
			throw new ZipException("file header is null");
		}

		int extraFieldLength = fileHeader.getExtraFieldLength();

		if (extraFieldLength <= 0) {
			return;
		}

		fileHeader.setExtraDataRecords(readExtraDataRecords(extraFieldLength));
	}
}
