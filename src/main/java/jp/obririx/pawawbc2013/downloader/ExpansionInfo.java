/*
 * Immutable record of one expansion file; DownloadController sums fileSize for progress, and
 * isMain with fileVersion give the file name that Helpers builds.
 */
package jp.obririx.pawawbc2013.downloader;

/**
 * 拡張ファイルの情報
 */
public class ExpansionInfo {
    /** mainならtrue、patchならfalse */
    public final boolean isMain;
    /** ファイルのバージョン */
    public final int fileVersion;
    /** ファイルのバイト数 */
    public final long fileSize;

    public ExpansionInfo(final boolean isMain, final int fileVersion, final long fileSize) {
        this.isMain = isMain;
        this.fileVersion = fileVersion;
        this.fileSize = fileSize;
    }
}
