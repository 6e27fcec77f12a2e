/*
 * Reads streams and files fully into byte arrays and writes byte arrays to files. Every getContent
 * overload ends in the three-argument version, which reads in fixed-size chunks into a growing
 * buffer, reports the running byte count to an optional listener and closes the stream when done
 * or on failure. getContent(File) opens a FileInputStream and hands it over, and no state is
 * shared between calls.
 */
package my.com.pririvo.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import my.com.pririvo.http.client.ByteArrayResponseHandler;

public class StreamUtil {
    private static final int DEFAULT_BUFFER_SIZE=1024;
    
    public static byte[] getContent(InputStream stream, int bufferSize, ByteArrayResponseHandler.DownloadProgressListener listener)throws IOException
    {
        // Zero or negative sizes fall back to 1024 bytes, which also keeps the buffer non-empty so
        // read returns at least one byte or -1 at end of stream.
        if(bufferSize<=0)
            bufferSize=DEFAULT_BUFFER_SIZE;

        byte []buffer=new byte[bufferSize];

        ByteArrayOutputStream baos=new ByteArrayOutputStream(0);
        int read;
        int total=0;
        try
        {
            while((read=stream.read(buffer)) > 0)
            {
                total+=read;
                
                if(listener != null)
                {
                    // The listener receives the cumulative count, not the chunk size; e.g. a
                    // 2500-byte stream read with a 1024-byte buffer may report 1024, 2048, then
                    // 2500.
                    listener.updateProgress(total);
                }
                baos.write(buffer, 0, read);
            }
        }
        finally
        {
            stream.close();
        }

        return baos.toByteArray();
    }
    
    public static byte[] getContent(InputStream stream, int bufferSize)throws IOException
    {
        return getContent(stream, bufferSize, null);
    }
    
    public static byte[] getContent(InputStream stream)throws IOException{
        return getContent(stream, 0);
    }
    
    public static String formatByteArray(byte[] bytes)
    {
        int i=0;
        final StringBuffer sb=new StringBuffer();
        sb.append("{");
        for(byte b : bytes)
        {
            if(i++ > 0)
            {
                sb.append(", ");
            }
            sb.append(b);
        }
        sb.append("}");
        
        return sb.toString();
    }
    
    public static InputStream getStream(File file) throws FileNotFoundException
    {
        return new FileInputStream(file);
    }
    
    public static byte[] getContent(File file)throws FileNotFoundException, IOException
    {
        InputStream stream=getStream(file);
        
        byte []content=getContent(stream);
        stream.close();
        
        return content;
    }
    
    public static void setContent(File file, byte[]content) throws IOException
    {
        // Opening the file this way truncates any existing content before writing.
        FileOutputStream fos=new FileOutputStream(file);
        try
        {
            fos.write(content);
        }
        finally
        {
            fos.close();
        }
    }
}
