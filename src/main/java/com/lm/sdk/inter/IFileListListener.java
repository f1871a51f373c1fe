// Receives the ring's file list entries and file contents.
package com.lm.sdk.inter;

public interface IFileListListener {
    void file(int startNumber, int endNumber, int fileSize, String fileName, byte[] fileNameBytes);

    void fileContent(String content);

    void AudioFileContent(byte[] content);

    void getFileContentFinish();
}
