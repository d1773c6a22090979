/*
 * Callbacks by list position that the download threads use for progress, completion and errors.
 */
package solvimex.http.download;

public interface DownloadProgressListener {
	public void onDownloadSize(int pos,int alreadySize,int totalSize);
	public void onDownloadFinish(int pos);
	public void onDownloadError(int pos);
	public void onRefresh(int pos);
	public void onOpenLocalFile(int pos);
	public void SelfOpenAttach(int pos);
}
