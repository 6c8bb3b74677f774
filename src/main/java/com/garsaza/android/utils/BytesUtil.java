/*
 * Reads an InputStream fully into memory and writes a byte array to a file, reporting I/O failures
 * with a null or false result.
 */
package com.garsaza.android.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 스트림 다운로드 및 파일쓰기 유틸리티
 * 
 */
public class BytesUtil {
    private static final String TAG = "Utility";

    /**
     * 64 KiB serves both as the read chunk size and as the starting capacity of the growing
     * ByteArrayBuffer.
     */
    private static final int DOWNLOAD_BUFFER_SIZE = 65536;

    /**
     * 스트림을 다운로드 하는 메소드
     * 
     * @param is
     * @return byte 배열
     */
    public static byte[] downloadStream(InputStream is) {
        try {
            ByteArrayBuffer baf = new ByteArrayBuffer(DOWNLOAD_BUFFER_SIZE);
            byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
            while (true) {
                // 버퍼를 채운다
                int read = is.read(buffer);
                // Only a negative count, the end of the stream, ends the loop; the whole stream is
                // held in memory, and the stream is left open for the caller to close.
                if (read < 0) {
                    // NOTE: 스트림의 끝에 도달했으므로  빠져나간다
                    break;
                }
                baf.append(buffer, 0, read);
            }
            return baf.toByteArray();
        } catch (IOException e) {
            DebugLogger.e(TAG, "cached file not created!!");
            // Any IOException drops the bytes read so far and returns null.
            return null;
        }
    }

    /**
     * 바이트 배열 기록 메소드
     * 
     * @param bArray
     * @param f
     * @return 성공 여부
     */
    public static boolean writeBytes(byte[] bArray, File f) {
        try {
            // FileOutputStream replaces any existing content of f; a null array or any other
            // failure is logged and reported as false.
            FileOutputStream iw = new FileOutputStream(f);
            iw.write(bArray);
            iw.close();
            return true;
        } catch (FileNotFoundException e) {

            DebugLogger.e(TAG,
                    "FileNotFoundException!!" + e.getLocalizedMessage());
            return false;
        } catch (IOException e) {
            DebugLogger.e(TAG, "IOException!!" + e.getLocalizedMessage());
            return false;
        } catch (Exception e) {
            DebugLogger.e(TAG, "Exception!!" + e.getLocalizedMessage());
            return false;
        }
    }
}
