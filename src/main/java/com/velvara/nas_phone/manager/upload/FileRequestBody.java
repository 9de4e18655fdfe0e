/*
 * Sends a file's bytes as an OkHttp request body, starting from a byte offset so an upload can
 * resume, and reports progress on the main thread. The remaining length is fixed at construction
 * and returned as the content length. writeTo seeks to the offset and copies at most one segment
 * at a time into the sink, flushing after each. It posts throttled ProgressModel messages to a
 * handler bound to the main looper, which unwraps them and calls the ProgressListener.
 */
package com.velvara.nas_phone.manager.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velvara.nas_phone.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;
import okio.Source;

public class FileRequestBody extends RequestBody {

    private final File mFile;

    private final String mContentType;

    /**
     * Byte position in the file where writeTo starts reading.
     */
    private final long mOffset;

    /**
     * Bytes still to send. Both the read sizes and the done flag in progress messages depend on
     * it.
     */
    private final long mContentLength;

    /**
     * Upper bound, in bytes, on each read from the file.
     */
    private final static int SEGMENT_SIZE = 1048576; // 分段大小

    private ProgressListener mListener;

    /**
     * Bound to the main looper, so the listener runs on the main thread whatever thread OkHttp
     * calls writeTo on.
     */
    private MyHandler myHandler;

    public final static int UPDATE = 1;

    public FileRequestBody(final File file,
                           final String contentType,
                           final long offset,
                           final ProgressListener listener) {
        LogUtil.d(FileRequestBody.class,"FileRequestBody create:"+Thread.currentThread().getName());
        this.mFile = file;
        this.mContentType = contentType;
        this.mOffset = offset;
        // Example: a 10,000-byte file with offset 4,000 gives 6,000.
        this.mContentLength = file.length() - offset;  // 剩余长度
        this.mListener = listener;
        // Always null at this point in the constructor, so each body gets its own handler.
        if(myHandler==null){
            myHandler = new MyHandler();
        }
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(mContentType);
    }

    @Override
    public long contentLength() throws IOException {
        return mContentLength;
    }

    @Override
    public void writeTo(final BufferedSink sink) throws IOException {
        Source source = null;

        // Opened before the try block, so if opening fails there is nothing to close.
        RandomAccessFile raf = new RandomAccessFile(mFile, "r");
        try {
            raf.seek(mOffset); // 断点续传

            long total = 0;
            long read, offset = 0l;
            long time = System.currentTimeMillis();
            // The stream shares the RandomAccessFile's descriptor, so reading continues from the
            // seeked position.
            source = Okio.source(new FileInputStream(raf.getFD()));

            // 逐段读取
            while ((read = source.read(sink.getBuffer(), getReadSize(offset))) > 0L) {
                // Flushing after every segment hands each read to the network before the next one,
                // so the buffer holds about one segment.
                sink.flush();
                total += read;
                // Keeps getReadSize from asking for more than is left.
                offset = total;
                // Progress is sent at most once per 100 ms. The final read always sends a message.
                if (total == mContentLength || System.currentTimeMillis() > time + 100L) {
                    time = System.currentTimeMillis();
                    Message msg = Message.obtain();
                    msg.what = UPDATE;
                    // done is true only on the read that brings total to the full remaining
                    // length.
                    msg.obj = new ProgressModel(total, mContentLength, (total == mContentLength ? true : false));
                    myHandler.sendMessage(msg);
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
            // Rethrown after logging so OkHttp sees the write fail and reports it to the call's
            // callback.
            throw t;
        } finally {
            // The stream and the file are closed separately, and closing errors are ignored.
            Util.closeQuietly(source);
            Util.closeQuietly(raf);
        }
    }

    private long getReadSize(long offset) {
        // Example with 2,621,440 bytes left: requests 1,048,576, then 1,048,576, then 524,288,
        // then 0, which makes the read return 0 and ends the loop.
        return mContentLength <= offset + SEGMENT_SIZE ? mContentLength - offset : SEGMENT_SIZE;
    }

    /**
     * Wraps a sink so that every write posts a progress message, with no throttling. The length is
     * fetched on the first write.
     */
    private Sink sink(BufferedSink sink) {
        return new ForwardingSink(sink) {
            // bytes writed
            long bytesWritten = 0L;
            // content length
            long contentLength = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                if (contentLength == 0l) {
                    //get the content length
                    contentLength = contentLength();
                }
                // add the writed bytes ---> upload the bytes ---> onLine
                bytesWritten += byteCount;
                LogUtil.d(FileRequestBody.class,"write:"+Thread.currentThread().getName());
                Message msg = Message.obtain();
                msg.what = UPDATE;
                msg.obj = new ProgressModel(bytesWritten, contentLength, bytesWritten == contentLength ? true : false);
                myHandler.sendMessage(msg);
            }
        };
    }

     class MyHandler extends Handler {

        public MyHandler(){
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE: {
                    ProgressModel progressModel = (ProgressModel) msg.obj;
                    // With no listener the progress message is dropped.
                    if (mListener != null) {
                        mListener.onProgress(progressModel.getCurrentBytes(),
                                progressModel.getContentLength(), progressModel.isDone());
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

}
