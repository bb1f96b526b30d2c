/*
 * Writes and reads a pack file laid out as a 32-character MD5-hex signature, an int version, an
 * int header length, a Base64 header of "name:size" entries joined by "|", and then the file
 * bodies back to back in header order. A writer calls makeWithWriteHeader once, then write for
 * each body in list order, then close. A reader calls getFileInfo to learn where one file's bytes
 * start. Both sides must build the DataPacker from the same signature string.
 */
package org.android.module;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DataPacker {

        /**
         * パッキングされたファイル情報
         */
        static public class FileInfo {
                public String fileName;
                public long fileSize;
                public long offset;

        }

        /**
         * MD5 hex of the constructor argument, always 32 characters, which matches the 32 bytes
         * getFileInfo reads back.
         */
        private String mSignatrue;
        /**
         * Null when no output is open; makeWithWriteHeader sets it and close clears it.
         */
        private DataOutputStream mOut;


        public DataPacker(String signature) {
                mSignatrue = CryptUtil.toMD5(signature);
        }

        /**
         * 指定した名前のFileInfoを取得する
         *
         * @param path パスにあるパッキングファイルから取得する
         * @param fileName ファイル名
         * @return FileInfo 失敗の場合はnullを返す
         */
        public FileInfo getFileInfo(final String path, final String fileName) {

                FileInfo ret = null;
                DataInputStream dis = null;

                try {
                        dis = new DataInputStream(new FileInputStream(path));
                        // On a freshly opened file this is taken as the total length, so it can be
                        // compared with available() after the header to find how many bytes were
                        // read.
                        int fileSize = dis.available();
                        String signature = readString(dis, 32); // 署名。32文字
                        if (!mSignatrue.equals(signature)) {
                                // A wrong signature is handled like a read failure: it is caught
                                // below and the method returns null.
                                throw new IOException();
                        }

                        // The version is read only to move past it.
                        dis.readInt(); // バージョン
                        int headerSize = dis.readInt(); // ヘッダーサイズ
                        String base64Header = readString(dis, headerSize); // ヘッダー部分
                        String unpackedHeader = new String(Base64Util.base64Decode(base64Header));
                        // An empty header means no files, since splitting "" would give one empty
                        // entry that fails to parse.
                        String fileInfo[] = unpackedHeader.isEmpty() ? new String[0] : unpackedHeader.split("\\|"); // 各ファイル情報に分ける
                        // Bytes consumed so far are 32 + 4 + 4 + headerSize, which is where the
                        // first body starts.
                        int offset = fileSize - dis.available(); // ヘッダーオフセット取得

                        // ナイーヴな検索　量が多ければ、HashMapとかに変更
                        int bodyPos = 0;
                        // A body's offset is the sum of the sizes listed before it: with header
                        // "a:10|b:5" and a header end of 60, b starts at 70.
                        for(String elem: fileInfo) {
                                String fileString[] = elem.split(":");
                                String fName = fileString[0];
                                // Sizes are parsed as int; an entry without ":" or with a
                                // non-numeric size throws a runtime exception that is not caught
                                // here.
                                long fSize = Integer.parseInt(fileString[1]);
                                if (fName.equals(fileName)) {
                                        ret =  new FileInfo();
                                        ret.fileName = fName;
                                        ret.fileSize = fSize;
                                        // The first matching name wins; if no entry matches, ret
                                        // stays null.
                                        ret.offset = offset + bodyPos;
                                        break;
                                } else {
                                        bodyPos += fSize;
                                }
                        }

                } catch (IOException e) {
                        e.printStackTrace();

                } finally {
                        if (dis != null) {
                                try {
                                        dis.close();
                                } catch (IOException e) {
                                        e.printStackTrace();
                                }
                        }
                }

                return ret;
        }

        /**
         * ヘッダーを書き込んでパッキングファイルの出力を開始する
         * @param outPath 出力先
         * @param version ファイルのバージョン
         * @param fileInfo ファイルのリスト
         */
        public void makeWithWriteHeader(String outPath, int version, ArrayList<FileInfo> fileInfo) {

                // A second call while an output is open does nothing, so the header is written
                // only once per file.
                if (mOut == null) {
                        try {
                                mOut = new DataOutputStream(new FileOutputStream(outPath));
                                mOut.write(mSignatrue.getBytes());
                                mOut.writeInt(version);

                                String fileInfoStr = makeBase64FileHeade(fileInfo);
                                // The Base64 text is ASCII, so its character count equals the
                                // number of bytes written next, which getFileInfo relies on.
                                mOut.writeInt(fileInfoStr.length()); // ヘッダサイズ
                                mOut.write(fileInfoStr.getBytes());

                        } catch (IOException e) {
                                e.printStackTrace();
                                // On failure the partly written output is closed and mOut reset,
                                // so later write calls do nothing.
                                close();
                        }

                }
        }

        /**
         * 書き込む
         * @param buf byteの配列
         * @param offset オフセット
         * @param len len
         * @throws IOException
         */
        public void write(byte[] buf, int offset, int len) throws IOException {
                // Does nothing when no output is open; bodies must match the header sizes and
                // order, or the reader's offsets will not line up.
                if (mOut != null) {
                        mOut.write(buf, offset, len);
                }
        }

        public void close() {
                if (mOut != null) {
                        try {
                                mOut.flush();
                                mOut.close();
                        } catch(IOException e) {
                                e.printStackTrace();

                        } finally {
                                // Cleared even if flush or close fails, so makeWithWriteHeader can
                                // start a new file afterwards.
                                mOut = null;
                        }
                }
        }

        /**
         * ファイル情報のリストから、Base64した文字列を生成する<br />
         * ファイル名:サイズ|ファイル名:サイズ ...
         * <br />
         * というフォーマットで返す
         * @param fileInfo ファイルのリスト
         * @return String ファイルのヘッダーを作成する
         */
        private String makeBase64FileHeade(ArrayList<FileInfo> fileInfo) {

                StringBuilder sb = new StringBuilder();
                int size = fileInfo.size();
                for(int i = 0;i < size; i++) {
                        sb.append(fileInfo.get(i).fileName);
                        sb.append(":");
                        sb.append(fileInfo.get(i).fileSize);
                        // The separator goes only between entries, so two files give
                        // "a.png:10|b.png:5" before encoding.
                        if (i < (size - 1)) {
                                sb.append("|");
                        }
                }

                String fileStr = sb.toString();
                return Base64Util.base64Encode(fileStr.getBytes());
        }

        private String readString(DataInputStream dis, int size) {
                String ret = "";

                try {
                        byte[] buff = new byte[size];
                        // If the read throws, the empty string is returned, and that never equals
                        // the 32-character signature.
                        dis.read(buff, 0, size);
                        ret = new String(buff);

                } catch (IOException e) {
                        e.printStackTrace();
                }

                return ret;
        }

}
