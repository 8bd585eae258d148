/*
 * Uploads a local file to an HTTP endpoint in resumable 32 KB blocks. Upload first asks the
 * server, through getRemoteFileSize, how many bytes of the remote path it already holds. It then
 * reads the local file from that offset and hands each block to uploadFileBlock, which posts the
 * block with its offset and retries within the limit from getNetworkRetryTimes. A missing local
 * file counts as success only if the server reports a positive size for it.
 */
package com.sylatia.datasync2.network;

import android.os.Environment;

import com.sylatia.datasync.R;
import com.sylatia.datasync2.IProgressListener;
import com.sylatia.datasync2.SyncResponse;
import com.sylatia.datasync2.SyncTaskException;
import com.sylatia.datasync2.config.DataSyncConfigInfo;
import com.sylatia.datasync2.serviceProxy.ServiceProxy;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLEncoder;

import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.exception.LogHelper;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;

/**
 * http文件传输器
 *
 */
public class HttpFileTransferor implements IFileTransferor {
    private static final String TAG = "DataSync|HttpFileTransferor";
    /** 默认网络重试次数 */
    private static final int NETWORK_RETRY_TIMES = 3;
    /** 每次上传的缓冲区大小 */
    private static final int BUFFER_SIZE = 1024 * 32;
    /**
     * Set through setProgressListener and handed back by getProgressNotifier.
     */
    private IProgressListener mProgressListener;

    /**
     * 获取网络重试次数
     *
     * @param config
     * @return 重试次数
     */
    private int getNetworkRetryTimes(DataSyncConfigInfo config) {
        // Starts from the default of 3. A config value replaces it only when present, and
        // Utils.obj2int parses it with 3 as its fallback.
        int resultValue = NETWORK_RETRY_TIMES;
        if (config != null) {
            String netWorkRetryIntervalSecond = config.getNetWorkRetryTimes();
            if (netWorkRetryIntervalSecond != null) {
                resultValue = Utils.obj2int(netWorkRetryIntervalSecond, NETWORK_RETRY_TIMES);
            }
        }
        // At least one attempt is always made.
        return Math.max(resultValue, 1);
    }

    /**
     * 上传文件（续传）
     *
     * @param config
     * @param localFileName
     */
    @Override
    public void Upload(DataSyncConfigInfo config, String localFileName, String remoteFileName) throws Exception {

        // config must be non-null here, because the path and URL lookups below dereference it
        // directly, unlike getNetworkRetryTimes.
        final int networkRetryTimes = getNetworkRetryTimes(config);//获取网络重试次数
        final String pSourceFilePath = getLocalImageFilePath(config, localFileName);//本地文件路径
        final String pServerFilePath = remoteFileName;//远程文件相对目录文件名（相对路径）
        final String uploadImagerUrl = config.getUploadImageUrl();
        // A blank upload URL fails with code 58 before any file or network access.
        if (TextUtils.isEmptyOrOnlyWhiteSpace(uploadImagerUrl)) {
            throw new SyncTaskException(58,
                    TextUtils.getString(R.string.error_of_no_image_url));
        }

        File pFile = new File(pSourceFilePath);
        // When the local file is gone, the server's size decides the outcome: a positive size
        // means an earlier run finished and the call returns, while 0 or a negative value ends
        // with code 59.
        if (!pFile.exists()) {
            LogEx.i(TAG, String.format("检测到本地文件[%1$s]不存在,检查服务器上是否存在.", pFile));
            int result = getRemoteFileSize(uploadImagerUrl, pServerFilePath, networkRetryTimes);
            if (result <= 0) {
                String message = String.format("本地文件[%1$s]不存在,服务器端也不存在,上传文件失败.", pFile);
                LogEx.i(TAG, message);
                throw new SyncTaskException(59, message);
            } //if
            else {
                LogEx.i(TAG, String.format("本地文件[%1$s]不存在,但服务器端存在,系统认为文件已经上传成功.", pFile));
                return;
            }
        }

        // The remote size is the number of bytes already stored, so reading restarts there. A
        // negative size is treated as 0, and the whole file is sent.
        int remoteFileSize = getRemoteFileSize(uploadImagerUrl, pServerFilePath, networkRetryTimes);
        long position = remoteFileSize >= 0 ? remoteFileSize : 0;
        long pFileLength = pFile.length();
        // Equal sizes mean nothing is left to send. A larger remote file is logged and also
        // treated as already uploaded.
        if (position == pFileLength)
            return;
        else if (position > pFileLength) {
            LogEx.e(TAG, "远端文件大于本地文件(视为成功上传的图片)", position);
            return;
        }

        final long totalBy = pFileLength - position;
        final int blockSize = BUFFER_SIZE;
        getUploadBlockCount(totalBy, blockSize);
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(pFile, "rw");
            raf.seek(position);
            byte[] buffer = new byte[blockSize];
            int len;
            byte[] next;

            // Example: a 100000-byte file with 40000 bytes on the server sends 32768 bytes at
            // offset 40000, then a 27232-byte tail at offset 72768, after which read returns -1.
            while ((len = raf.read(buffer)) != -1) {
                //判断手机当前是否有SD卡
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastEx.makeTextAndShowShort(TextUtils.getString(R.string.error_of_no_sd));
                    throw new SyncTaskException(53,
                            TextUtils.getString(R.string.error_of_no_sd));
                }

                // A short final read is copied into an exact-length array, because uploadFileBlock
                // sends the whole array and uses its length as the datalength parameter. A full
                // read sends buffer itself.
                if (len < blockSize) {
                    next = new byte[len];
                    System.arraycopy(buffer, 0, next, 0, len);
                } else {
                    next = null;
                }
                this.uploadFileBlock(uploadImagerUrl, pServerFilePath, networkRetryTimes, position, next != null ? next : buffer);
                position += blockSize;
            } //while
        } //try
        finally {
            // The file is closed on every exit, including the storage and upload exceptions. Close
            // errors are ignored so they cannot replace the exception already in flight.
            if (raf != null)
                try {
                    raf.close();
                }//try
                catch (Throwable ignored) {
                }//catch
        } //finally
    }

    /**
     * Posts one block, with the UTF-8 URL-encoded path, the offset and the length in the query. It
     * tries up to networkRetryTimes times.
     */
    private void uploadFileBlock(String uploadImagerUrl, String pServerFilePath, final int networkRetryTimes, long offset, byte[] next)
            throws Exception {
        // The remote path is URL-encoded and the length is taken from the array itself, so the
        // offset and datalength in the query describe exactly the bytes posted.
        String url = String.format(uploadImagerUrl + "?file=%1$s&action=uploadfile&offset=%2$s&datalength=%3$s", URLEncoder.encode(pServerFilePath, "utf-8"), offset, next.length);
        for (int i = 0; i < networkRetryTimes; i++)//可重试的异常会重试指定的次数后才最终抛异常
        {
            try {
                SyncResponse response = ServiceProxy.post(url, next, false);
                // A code of 100 or more is a server-side failure. It is thrown as a
                // SyncTaskException so the handler below decides whether to retry.
                if (response.getCode() >= 100) {
                    LogEx.i(TAG, String.format("第%1$s次上传图片%2$s服务器响应结果异常", i + 1, pServerFilePath), response.getMessage());
                    throw new SyncTaskException(response.getCode(), "服务端响应结果异常：" + response.getMessage());
                }
                break;

            } catch (SyncTaskException e) {
                LogEx.i(TAG, String.format("第%1$s次上传图片%2$s异常", i + 1, pServerFilePath));
                if (i + 1 == networkRetryTimes) {
                    throw e;
                }
                if(e.getCode() != 56){
                    throw e;
                }
            } catch (Exception e) {
                LogEx.i(TAG, String.format("第%1$s次上传图片%2$s异常", i + 1, pServerFilePath));
                if (i + 1 == networkRetryTimes) {
                    throw e;
                }
                /**
                 * 如果是断网、454错误、IP错误直接抛异常，不重试了。
                 * */
                if (NetUtils.handleAllKnownException(new NetUtils.OnHandledKnownNetworkExceptionHanlder() {
                    @Override
                    public void onHandledKnownNetworkException(Exception e, CharSequence errorTitle, CharSequence errorDetail) {

                    }
                }, LogHelper.getCauseException(e))) {
                    throw e;
                }
            } //catch
        } //for
    }

    private long getUploadBlockCount(long totalBy, final int blockSize) {
        long mod = totalBy % blockSize;
        return totalBy / blockSize;
    }

    /**
     * 获取图片保存时的本地完整路径
     *
     * @param config
     * @param localFileName
     * @return 返回本地图片全路径
     */
    private String getLocalImageFilePath(DataSyncConfigInfo config, String localFileName) {
        // This is plain concatenation, so the storage path must already end with a separator or
        // localFileName must start with one.
        return config.getLocaStorageEnvironmentPath() + localFileName;
    }

    /**
     * 获取远程图片文件大小
     *
     * @param uploadImagerUrl 上传地址
     * @param fileName        上传文件的相对路径
     * @param timeOutCount
     * @return 返回远程文件大小，不存在则返回0
     * @throws Exception
     */
    public static int getRemoteFileSize(String uploadImagerUrl, String fileName, int timeOutCount) throws Exception {
        // Makes one GET with action=getfilesize. Codes of 100 or more throw; otherwise the
        // download data is parsed as an int with 0 as the fallback, so an absent file reads as 0.
        String url = String.format(uploadImagerUrl + "?file=%1$s&action=getfilesize", URLEncoder.encode(fileName, "utf-8"));
        LogEx.i(TAG, String.format("开始检查远程服务器文件[%1$s]大小", url));
        byte[] bytes = NetUtils.get(url);
        SyncResponse response = ServiceProxy.handlerPostByte(bytes);
        if (response.getCode() >= 100) {
            throw new SyncTaskException(response.getCode(), response.getMessage());
        }
        LogEx.i(TAG, String.format("检查远程服务器文件[%1$s]大小结果为:[%2$s]", url, response.getDownloadData()));
        return Utils.obj2int(response.getDownloadData(), 0);

    }

    @Override
    public void Download(DataSyncConfigInfo config, String localFileName, String remoteFileName) throws SyncTaskException {
        //TODO:实现Download
        throw new SyncTaskException(501, "HttpFileTransferor.Download方法未实现");
    }

    @Override
    public IProgressListener getProgressNotifier() {
        return mProgressListener;
    }

    public void setProgressListener(IProgressListener progressListener) {
        mProgressListener = progressListener;
    }
}
