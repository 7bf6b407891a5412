/*
 * Streams a file in 3 KB chunks for transfer. In compress mode it first writes a compressed copy
 * and streams that; otherwise it streams the file unchanged. A constructor opens the stream, then
 * read() is called repeatedly, each call returning one chunk. The short or empty final chunk
 * closes the stream, drops the reference and clears the progress flag. After receiving,
 * endDecompress expands the received compressed file into a derived path.
 */
package com.sg.welleza.api.hugefile;

import com.ellazo.logging.Logger;
import com.ellazo.logging.LoggerFactory;
import com.sg.welleza.api.SGKeyCode;
import com.sg.welleza.api.exception.SGException;
import com.sg.welleza.api.util.SGCompressUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 대용량 파일 송/수신시 전체적인 압축 관리 Class<br>
 *
 */
public class SGWholeCompressManager {

	private static Logger log = LoggerFactory.getInstance().getLogger(SGWholeCompressManager.class);

	/** 3K 단위로 자른다. */
	private final int cutLength = 3 * 1024;

	private FileInputStream fis = null;

	private boolean isProgress = true;

	private String filePath = null;

	/**
	 * Mode 1 compresses the file first and streams the compressed copy. Any other value streams
	 * the file as given.
	 */
	public SGWholeCompressManager( File inputFile, int mode ) throws SGException {
		this.filePath = inputFile.getPath();
		if ( mode == SGKeyCode.COMPRESS_MODE ) {
			this.initCompress(inputFile);
		} else {
			this.initDecompress(inputFile);
		}
	}

	/**
	 * 송신용 생성자 모드 :
	 * 1 이면 압축(송신), 그 외에는 수신용 압축 해제 준비.
	 *
	 * @param filePath input file path
	 * @param mode Compress mode
	 * @throws SGException base exception
	 */
	public SGWholeCompressManager( String filePath, int mode ) throws SGException {

		this.filePath = filePath;
		File inputFile = new File(filePath);

		if ( mode == SGKeyCode.COMPRESS_MODE ) { // 송신
			this.initCompress(inputFile);
		} else { // 수신
			this.initDecompress(inputFile);
		}

	}

	private void initCompress( File inputFile ) throws SGException {

		// The compressed copy is written to a path derived by SGCompressUtil, and the stream reads
		// that copy, not the input file.
		String toPath = SGCompressUtil.getCompressFilePath(inputFile);

		if ( log.isDebugEnabled() ) {
			log.debug("File Length : " + inputFile.length());
			log.debug("Compress File Path : " + toPath);
		}

		File compressedFile = null;
		try {

			SGCompressUtil.makeCompressFile(inputFile, toPath);
			compressedFile = new File(toPath);
			fis = new FileInputStream(compressedFile);

			if ( log.isDebugEnabled() ) {
				log.debug("Compressed File Length : " + compressedFile.length());
			}

		} catch ( FileNotFoundException e ) {
			throw new SGException("sg.common.fileNotFoundHasFileName", new Object[] { toPath }, e);
		} catch ( IOException e ) {
			throw new SGException("sg.common.ioexception", e);
		} finally {
			if ( inputFile != null ) {
				inputFile = null;
			}
			if ( compressedFile != null ) {
				compressedFile = null;
			}
		}

	}

	private void initDecompress( File inputFile ) throws SGException {

		if ( log.isDebugEnabled() ) {
			log.debug("File Length : " + inputFile.length());
		}

		try {
			// In this mode the file is read as given; decompression happens only later, through
			// endDecompress.
			fis = new FileInputStream(inputFile);
		} catch ( FileNotFoundException e ) {
			throw new SGException("sg.common.fileNotFoundHasFileName", new Object[] { this.filePath }, e);
		} finally {
			if ( inputFile != null ) {
				inputFile = null;
			}
		}

	}

	/**
	 * 수신 완료 후 압축 파일을 해제하여 저장한다.<br>
	 *
	 * @param fromPath 압축 파일 패스
	 * @throws SGException base exception
	 */
	public void endDecompress( String fromPath ) throws SGException {

		// fromPath names the compressed file to expand, and the output location is derived from
		// it.
		String toPath = SGCompressUtil.getDecompressFilePath(fromPath);

		try {
			SGCompressUtil.makeDecompressFile(fromPath, toPath);
		} catch ( FileNotFoundException e ) {
			throw new SGException("sg.common.fileNotFoundHasFileName", new Object[] { fromPath }, e);
		} catch ( IOException e ) {
			throw new SGException("sg.common.ioexception", e);
		}

	}

	public SGHugeFile read( ) throws SGException {

		int readLength = 0;

		// A fresh buffer on each call keeps a returned full chunk from being overwritten by the
		// next read.
		byte data[] = new byte[ this.cutLength ];

		try {
			if ( ( readLength = fis.read(data) ) > 0 ) {

				// A full 3072-byte read is not treated as the end. For a 7000-byte file the calls
				// return 3072, 3072, then 856 bytes, and only the last is passed true. For a
				// 6144-byte file the third call hits end of stream and returns an empty chunk
				// passed true.
				if ( readLength == this.cutLength ) {

					return new SGHugeFile(data, false);

				} else {

					byte[] cutData = new byte[ readLength ];
					System.arraycopy(data, 0, cutData, 0, readLength);

					if ( log.isDebugEnabled() ) {
						log.debug("Data Length : " + cutData.length);
					}

					data = null;

					fis.close();
					// After this, fis is null, so read() must not be called again or it throws
					// NullPointerException. Callers stop once isProgress() returns false.
					this.reset();
					this.isProgress = false;

					return new SGHugeFile(cutData, true);

				}

			} else {

				/* Stream 종료 */
				data = null;

				fis.close();
				this.reset();
				this.isProgress = false;

				return new SGHugeFile(new byte[ 0 ], true);

			}
		} catch ( IOException e ) {
			throw new SGException("sg.common.ioexception", e);
		}

	}

	public void reset( ) {
		this.fis = null;
	}

	public boolean isProgress( ) {
		return this.isProgress;
	}

}
