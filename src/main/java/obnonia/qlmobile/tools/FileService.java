/*
 * Stores and reads byte buffers as private files in the app's internal storage, through the
 * Context given at construction. Failures are logged rather than thrown: saveToFile reports
 * nothing, and readFile signals them with negative return codes.
 */
package obnonia.qlmobile.tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileService {
    private Context context;
    
    public FileService(Context context) {
        this.context = context;
    }
    
    //保存数据 
    public void saveToFile( String filename, byte[] buffer, int bytenum ) {
        try{
                    FileOutputStream outstream = context.openFileOutput( filename, Context.MODE_PRIVATE );
                    DataOutputStream dos = new DataOutputStream( outstream );
                    dos.write( buffer, 0, bytenum );
                    dos.flush();
                    dos.close();
            outstream.close();
            }
        catch( FileNotFoundException e ) {
            L.e( "qlmobile", "saveToFile Error! -- FileNotFoundException" );
        }
        catch( IOException e ) {
            L.e( "qlmobile", "saveToFile Error! -- IOException" );
        }
    }

    // 读取数据
    public int readFile( String filename, byte[] buffer ) {
        int ret = 0;
        try{
                    FileInputStream instream = context.openFileInput( filename );
                    byte[] tempbuf = new byte[1024];
                    ByteArrayOutputStream outstream = new ByteArrayOutputStream();
                    
                    // Reads 1024-byte chunks into a growing stream, so the file length need not be
                    // known in advance. For example, a 2500-byte file takes reads of 1024, 1024
                    // and 452 bytes before read returns -1.
                    while( true ) {
                        int len = instream.read( tempbuf );
                        if( len==-1 )
                            break;
                        outstream.write( tempbuf, 0, len );
                    }

            outstream.close();
            
            ret = outstream.size();
            // Copies all ret bytes into the caller's buffer, so the buffer needs room for the
            // whole file.
            STD.memcpy( buffer, outstream.toByteArray(), ret );
            }
        catch( FileNotFoundException e ) {
            L.e( "qlmobile", "readFile Error! -- FileNotFoundException" );
            ret = -1;
        }
        catch( IOException e ) {
            L.e( "qlmobile", "readFile Error! -- IOException" );
            ret = -2;
        }
        return ret;
    }

    /**
     * Returns 0 both for a missing file and on an error, so an empty file cannot be told apart
     * from a missing one.
     */
    public int getFileSize( String filename ) {
        int ret = 0;
        try{
                    FileInputStream instream = context.openFileInput( filename );
                    // available() reports the bytes readable without blocking; it is used here as
                    // the file size.
                    ret = instream.available();
            }
        catch( FileNotFoundException e ) {
        }
        catch( IOException e ) {
        }
        
        return ret;
    }
}
