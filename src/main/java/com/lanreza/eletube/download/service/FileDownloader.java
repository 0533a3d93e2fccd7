/*
 * Resumable single-file HTTP download that appends to the target file. It re-requests from the
 * file's current length until the file reaches the server's total length, or until cancellation or
 * an abort. Callers call setSource, then download, which loops over downloadOnce. Each pass sends
 * a Range header, handles redirects and status codes, copies the body, and then has its connection
 * and streams closed. checkRetry counts failed passes and sets aborted past a per-case limit;
 * subclasses can override onComplete, onFailed and isCancelled.
 */
package com.lanreza.eletube.download.service;

import android.util.Log;

import com.lanreza.eletube.AppConfig;
import com.lanreza.eletube.model.ContentRange;
import com.lanreza.eletube.utils.StringUtils;
import com.lanreza.eletube.utils.UrlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class FileDownloader {
    private int bufferSize = 8192;
    /**
     * Set only by checkRetry; once true, both loops stop and download calls onFailed.
     */
    boolean aborted = false;
    long bytesReceived = 0;
    int maxFileSize = 32*1024*1024;
    /**
     * Failed passes since the last good response; reset to 0 once a response passes the status
     * checks below.
     */
    int retryCount = 0;
    int errorCount = 0;

    URL url;
    File targetFile;
    /**
     * Full size in bytes: from Content-Length on a 200, Content-Range on a 206, or the file length
     * on a 416. A value of 0 or less is unknown and never ends the download loop.
     */
    long totalLength;

    void onFailed(){

    }
    void onComplete(){

    }
    boolean isCancelled()
    {
        return false;
    }
    /**
     * A malformed URL is only logged, and both url and targetFile keep their old values.
     */
    final void setSource(String url,String path){

        try {
            this.url = new URL(url);
            this.targetFile = new File(path);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Counts one failure against the given limit: with retry 5, the sixth failure in a row sets
     * aborted. All limits share the one counter.
     */
    private void checkRetry( int retry)
    {
        retryCount++;
        if( retryCount > retry)
            aborted = true;
    }

    /**
     * Per-pass connection and streams: download opens output and closes all three, and
     * downloadOnce fills in the others.
     */
    HttpURLConnection connection = null;
    InputStream input;
    FileOutputStream output;

    int responseCode = 0;

    private void downloadOnce() {
        responseCode = 0;
        long rLen;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setReadTimeout(60000);
            connection.setConnectTimeout(60000);
            connection.setInstanceFollowRedirects(false);

            // Resumes from the bytes already on disk: a 1000-byte file sends Range bytes=1000-.
            long savePos = targetFile.length();
            long endPos = 0;


            String lpPartString = "bytes=" + savePos + "-";

            connection.setRequestProperty("Range", lpPartString);

            Log.w("AudioDownloader", "endPos = " + endPos);


            responseCode = connection.getResponseCode();
            rLen = StringUtils.parseLong(connection.getHeaderField("Content-Length"), -1L);
            Log.w("AudioDownloader", "retCode:" + responseCode);
            // getInputStream throws for 4xx and 5xx statuses, so those replies go to the
            // IOException branch below.
            input = connection.getInputStream();
            // Redirects are followed by hand because automatic following is off. url is replaced
            // and the pass ends without counting a retry, so the next pass requests the new
            // location.
            if (responseCode == 302 || responseCode == 301) {
                String location = UrlUtils.normalizeUrl(connection.getHeaderField("Location"));
                url = new URL(url, location);
                Log.w("AudioDownloader", "302 to:" + location);
                return;
            }
            // A 200 reply (Range ignored) carries the whole file from byte 0, so the bytes kept
            // from an earlier pass are dropped first.
            if (responseCode == 200)
                output.getChannel().truncate(0);
        }
        catch(IOException e){
            try {
                // The status is read again because the failure may have come before responseCode
                // was set.
                responseCode = connection.getResponseCode();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            // A 401 allows one retry. A 416 (range past the end) takes the file length as the
            // total, so download sees the file as complete. Any other I/O failure allows five
            // retries.
            if( responseCode == 401 ) {
                //old download addr,retry only once!
                checkRetry(1);
            } else if( responseCode == 416 ) {
                //over size
                totalLength = targetFile.length();
            } else {
                AppConfig.hasActiveNetwork();
                checkRetry(5);
            }
            return;
        } catch (Exception e)  {
            checkRetry(5);
            return;
        }

        // Only 200 and 206 reach the copy loop; any other status, such as 304, counts against a
        // limit of five.
        if (responseCode == 200) {
            totalLength = rLen;
        }
        else if (responseCode == 206)  {
            ContentRange range = new ContentRange();
            if (!range.parse(connection)){
                //wrong format
                new Exception("Content-Range format error:" + range.toString());
                checkRetry(1);
                return;
            }
            else {
                // The first 206 sets the total when none is known. Every reply must then match
                // that total and start exactly at the file's current length, or the pass counts
                // against a limit of three.
                if( totalLength<=0 && range.total != 0 )
                    totalLength = range.total;
                //information is wrong

                if(range.total != totalLength){
                    new Exception("2061");
                    checkRetry(3);
                    return;
                }
                if( range.start !=  targetFile.length() ){
                    new Exception("2061");
                    checkRetry(3);
                    return;
                }
            }
        }
        else
        {
            new Exception("" + responseCode);
            checkRetry(5);
            return;
        }

        // A good response clears the failure count, so each limit applies to consecutive failed
        // passes.
        retryCount = 0;
        bytesReceived = 0;

        byte[] buffer = new byte[ bufferSize ];

        // Copies until end of stream, cancellation or abort. A read failure allows ten retries and
        // a write failure one. Either ends the pass, so download reconnects from the new file
        // length.
        while( true )
        {
            int len;
            try {
                len = input.read(buffer);
            } catch( IOException e )  {
                checkRetry(10);
                break;
            }
            if( len <= 0 || isCancelled() || aborted)
                break;
            try {
                output.write(buffer, 0, len);

                long curPos = targetFile.length();
                long size = totalLength;
                Log.w("AudioDownloader", "cur:" + size + "-" + curPos + "(" + (long)(curPos/size*100) + ")");
            } catch( IOException e ){
                String msg = e.toString();
                if(msg.indexOf("No space left")>=0 || msg.indexOf("No space left")>=0 ){
                    checkRetry(1);
                    break;
                }
                checkRetry(1);
                break;
            }
        }

    }

    final void download()
    {

        while (!isCancelled()){

            try {
                // Opened in append mode on each pass, so bytes from earlier passes stay and the
                // Range start matches the file's end.
                output = new FileOutputStream(targetFile,true);
                downloadOnce();
            } catch (Exception e)   {
                checkRetry(1);
            }

            // The connection and both streams are closed before the loop decides whether to go on,
            // so each pass starts fresh.
            if (connection != null)
                connection.disconnect();
            connection = null;

            try {
                if (input != null)
                    input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (output != null)
                    output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            input = null;
            output = null;

            if (aborted)
                break;

            // Completion needs a known total equal to the file length: a total of 5000 and a
            // 5000-byte file end the loop. Otherwise it runs until an abort or cancellation.
            if (totalLength>0 && totalLength == targetFile.length()){
                onComplete();
                break;
            }
        }

        // onFailed is called only after an abort; a cancelled download calls neither hook.
        if (aborted){
            onFailed();
        }
    }
}
