package com.sg.welleza.api.util;

import com.sg.welleza.api.exception.SGCompressException;
import com.sg.welleza.common.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class SGCompressUtil {
	
	/**
	 * 구현된 iBufferSize
	 */
	private static final int iBufferSize = 3072;
	
	/**
	 * 데이터를 gzip으로 압축한다. 예약해 놓은 버퍼를 초과할 시 자동으로 버퍼 크기를 증가한다.
	 * @param data
	 * @return
	 * @throws IOException
	 */
	public static byte[] getCompressedData(byte[] data) throws IOException {
		ByteArrayOutputStream baout = new ByteArrayOutputStream(data.length);
		baout.write(data);
		ByteArrayOutputStream rBaout = new ByteArrayOutputStream(iBufferSize);
		GZIPOutputStream zipStream = new GZIPOutputStream(rBaout);
		zipStream.write(baout.toByteArray());
		zipStream.finish();
		data = rBaout.toByteArray();
		zipStream.close();
		baout.close();
		rBaout.close();
		return data;
	}
	
	/**
	 * gzip으로 압축된 데이터를 해제한다.
	 * @param data
	 * @return
	 * @throws SGCompressException 
	 * @throws IOException
	 */
	public static byte[] getDecompressedData(byte[] data) throws SGCompressException, IOException {
		int i = 0;
		byte[] buffer = new byte[iBufferSize];
		ByteArrayOutputStream bout = new ByteArrayOutputStream(iBufferSize);
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		GZIPInputStream zipStream = null;
		try {
			zipStream = new GZIPInputStream(bais);
		} catch(IOException e) {
			throw new SGCompressException("sg.compression.notInGzipFormat", e);
		}
		while ((i=zipStream.read(buffer)) > 0) {
			bout.write(buffer, 0, i);
		}
		data = bout.toByteArray();
		bout.close();
		zipStream.close();
		bais.close();
		
		buffer = null;
		return data;
	}	
	
	/**
	 * <pre>
	 * gzipcompress된 파일을 생성함
	 * @param originalFile
	 * @param compressFilePath
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void makeCompressFile(File originalFile, String compressFilePath) throws FileNotFoundException, IOException {
		File f = new File(compressFilePath);
		f.delete();
		
		OutputStream out = new FileOutputStream(compressFilePath);
		GZIPOutputStream gzipOs = new GZIPOutputStream(out);
		InputStream in = null;
		try {
			in = new FileInputStream(originalFile);
			copy(in, gzipOs);
		} finally {
			if (in != null)
				in.close();
			gzipOs.close();
		}
	}
	
	/**
	 * 대상 파일을 압축풀린 파일을 생성함
	 * @param compressFilePath - 압축된 파일
	 * @param decompressFilePath - 압축 해제된 파일
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void makeDecompressFile(String compressFilePath, String decompressFilePath) throws FileNotFoundException, IOException {
		File f = new File(decompressFilePath);
		f.delete();
		
		InputStream is =new FileInputStream(compressFilePath);
		GZIPInputStream gzipIs = null;
		FileOutputStream out = null;
		try {
			gzipIs = new GZIPInputStream(is);
			
			out=new FileOutputStream(decompressFilePath);
			copy(gzipIs, out);
		} finally {
			if (gzipIs != null)
				gzipIs.close();
			is.close();
			if (out != null)
				out.close();
		}
	}
	
	/**
	 * input stream의 내용을 output stream에 복사한다.
	 * @param input
	 * @param output
	 * @return
	 * @throws IOException
	 */
	public static long copy(InputStream input, OutputStream output) throws IOException {
		return copy(input, output, 8024);
	}	
	
	public static long copy(InputStream input, OutputStream output, int buffersize) throws IOException {
		// buffer 크기 설정.
		byte[] buffer = new byte[buffersize];
		
		int n = 0;
		long count = 0;
		
		// output stream
		while(-1 != (n = input.read(buffer))) {
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}
	
	

	/**
	 * 원본 파일을 압축하기 위한 압축파일명과 이를 반환하는 메소드.
	 * @param filePath
	 * @return compressFilePath
	 */
	public static String getCompressFilePath(String filePath) {
		return getCompressFilePath(new File(filePath));
	}
	
	/**
	 * 원본 파일을 압축하기 위한 압축파일명과 이를 반환하는 메소드.
	 * @param file
	 * @return compressFilePath
	 */
	public static String getCompressFilePath(File file) {
		// 압축 대상 파일(전체경로)
		String fileAbsolutePath = file.getAbsolutePath();

		// 압축 대상 파일명
		String fileName = file.getName();

		// 압축할 파일 만들 위치와 파일명 설정
		int loc = fileAbsolutePath.lastIndexOf(File.separator) + 1;
		String compressFilePath =  fileAbsolutePath.substring(0, loc) + "SGCompress_" + fileName + ".zip";
		return compressFilePath;
	}
	
	/**
	 * 압축 파일의 압축 해제된 파일명과 이를 반환하는 메소드.
	 * @param compressFilePath
	 * @return decompressFilePath
	 */
	public static String getDecompressFilePath(String compressFilePath) {
		// 압축 대상 파일(전체경로)
		File file = new File(compressFilePath);
		
		String fileAbsolutePath = file.getAbsolutePath();

		// 압축 대상 파일명
		String fileName = StringUtils.replace(file.getName(), "SGCompress_", "");
		fileName = fileName.substring(0, fileName.length() - 4);

		// 압축 해제된 파일을 생성할 위치와 파일명 설정
		int loc = fileAbsolutePath.lastIndexOf(File.separator) + 1;
		String decompressFilePath = fileAbsolutePath.substring(0, loc) + "SGDecompress_" + fileName;
		return decompressFilePath;
	}	
}
