/*
 * Encrypts and decrypts whole files with the JCE "DES" cipher, and writes a freshly generated DES
 * key to a file as a serialized Java object. createKey produces the key file. encryptoFile and
 * decryptoFile both delegate to processFile, which deserializes the key from the caller's stream,
 * opens the input and output files, initialises the cipher in the requested mode and hands the
 * streams to processCrypto for the block loop. Failures are logged through ErrorLog; processFile
 * reports them to callers as false, while createKey returns nothing. closeQuietly releases the
 * streams in finally blocks so early exits do not leave file handles open.
 */
package ixdefen.util;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
* ファイルの暗号化／復号化を行う共通的なクラス。
* 
* 
*/
public class CryptoUtil
{

	/**
	* javax.crypto.Keyを生成してファイルに出力するメソッド<BR>
	* 外部公開
	* @param FileNameOut String 出力ファイル名称
	*/
	public static void createKey( String FileNameOut )
	{
		// オブジェクト出力ストリームを準備する
		ObjectOutputStream outputStreamObject = null;

		try
		{
			//キーを生成する
			KeyGenerator keyGenerator = KeyGenerator.getInstance( "DES" );
			// Seeding with a new SecureRandom gives each call a different key, and the file
			// written below holds it, so files encrypted with that key can only be decrypted while
			// the file is kept.
			keyGenerator.init( new SecureRandom() );
			SecretKey key = keyGenerator.generateKey();

			// The key is written with Java serialization, the form processFile expects: it reads
			// one object from the key stream and casts it to Key.
			outputStreamObject = new ObjectOutputStream(
				new FileOutputStream( FileNameOut ) );

			//キーを出力する
			outputStreamObject.writeObject( key );

			//後始末する
			outputStreamObject.close();
		}
		catch( NoSuchAlgorithmException NoSuchAlgorithmExcep )
		  {
			ErrorLog.println( "CryptoUtil::createKey " +
				"IOException" );
		  }
		catch( IOException IOExcep )
		  {
			ErrorLog.println( "CryptoUtil::createKey " +
				"IOException" );
		  }
		finally
		{
			// Runs on success too, after the explicit close; closeQuietly ignores null, so a
			// failure before the stream exists is also covered.
			closeQuietly( outputStreamObject );
		}
		return;
	}

	/**
	* ファイルを暗号化するメソッド<BR>
	* 外部公開
	* @param inputFileName String 入力ファイル名称
	* @param outputFileName String 出力ファイル名称
	* @param inputStreamKey InputStream 鍵
	* @return boolean 成功ならtrue、失敗ならfalse
	*/
	public static final boolean encryptoFile(
		String inputFileName, String outputFileName,
		InputStream inputStreamKey )
	{
		return( processFile(
			true, inputFileName, outputFileName, inputStreamKey ) );
	}

	/**
	* ファイルを復号化するメソッド<BR>
	* 外部公開
	* @param inputFileName String 入力ファイル名称
	* @param outputFileName String 出力ファイル名称
	* @param inputStreamKey InputStream 鍵
	* @return boolean 成功ならtrue、失敗ならfalse
	*/
	public static final boolean decryptoFile(
		String inputFileName, String outputFileName,
		InputStream inputStreamKey )
	{
		return( processFile(
			false, inputFileName, outputFileName, inputStreamKey ) );
	}

	/**
	* ファイル処理を行うメソッド<BR>
	* @param isEncrypto boolean 暗号化する場合true、復号化する場合false
	* @param inputFileName String 入力ファイル名称
	* @param outputFileName String 出力ファイル名称
	* @param inputStreamKey InputStream 鍵
	* @return boolean 成功ならtrue、失敗ならfalse
	*/
	private static final boolean processFile(
		boolean isEncrypto, String inputFileName, String outputFileName,
		InputStream inputStreamKey )
	{
		Chk.wrt( "CryptoUtil::processFile　fileNameIn=[" +
			inputFileName + "]" );
		Chk.wrt( "CryptoUtil::processFile　fileNameOut=[" +
			outputFileName + "]" );
		int nCryptoMode;
		InputStream inputFileStream = null;
		OutputStream outputFileStream = null;
		// Checked before anything is opened, so a null key creates no output file.
		if( inputStreamKey == null )
		{
			ErrorLog.println( "CryptoUtil::processFile " +
				"null inputStreamKey" );
			return( false );
		}
		try
		{
			// 暗号化/復号化モードを指定する
			if( isEncrypto )
			{
				nCryptoMode = Cipher.ENCRYPT_MODE;
			}
			else
			{
				nCryptoMode = Cipher.DECRYPT_MODE;
			}

			// キーを読み込む
			ObjectInputStream objectInputStreamKey
				= new ObjectInputStream(  inputStreamKey  );
			// Closing the ObjectInputStream also closes the caller's key stream, so each call
			// needs a fresh InputStream for the key.
			Key key = (Key) objectInputStreamKey.readObject();
			objectInputStreamKey.close();

			// 入力ストリームを準備する
			inputFileStream = new FileInputStream( inputFileName );

			// 出力ストリームを準備する
			outputFileStream
				= new FileOutputStream( outputFileName );

			// 暗号化／復号用オブジェクトを準備する
			Cipher cipher = Cipher.getInstance( "DES" );
			// The output file has already been created or truncated here, so if init throws (for
			// example for a key that does not suit the cipher) the method returns false and an
			// empty output file remains.
			cipher.init( nCryptoMode, key );

			// 暗号化前の内容ー＞暗号／復号ー＞暗号化後の内容が出力される
			processCrypto( inputFileStream, outputFileStream, cipher );

			// 後始末する
			inputFileStream.close();
			outputFileStream.close();
		}
		catch( GeneralSecurityException generalSecurityExcep )
		{
			ErrorLog.println( "CryptoUtil::createKey " +
				"GeneralSecurityException" );
			return( false );
		}
		catch( ClassNotFoundException classNotFoundExcep )
		{
			ErrorLog.println( "CryptoUtil::createKey " +
				"ClassNotFoundException" );
			return( false );
		}
		catch( IOException ioException )
		{
			ErrorLog.println( "CryptoUtil::createKey " +
				"IOException" );
			return( false );
		}
		finally
		{
			// Closes the streams on the exception paths as well; after the explicit closes above,
			// a second close has no effect on a file stream.
			closeQuietly( inputFileStream );
			closeQuietly( outputFileStream );
		}
		return( true );
	}

	/**
	* 暗号化／復号処理を行うメソッド<BR>
	* 入力をブロック単位でupdateし、最後の端数ブロックをdoFinalで処理する。
	* @param inputStreamtoProcess InputStream 入力ファイルストリーム
	* @param outputStreamAfterProcess OutputStream 出力ファイルストリーム
	* @param cipher Cipher オブジェクト
	*/
	private static void processCrypto(
			InputStream inputStreamtoProcess,
			OutputStream outputStreamAfterProcess, Cipher cipher )
		throws IOException, GeneralSecurityException
	{
		// For DES getBlockSize is 8, and getOutputSize(8) sizes outputBlock for what one update of
		// a full block can return.
		int nBlocksize = cipher.getBlockSize();
		int nOutputsize = cipher.getOutputSize( nBlocksize );

		byte[] inputBlock = new byte[nBlocksize];
		byte[] outputBlock = new byte[nOutputsize];

		// ブロック単位処理
		boolean more = true;
		int nInputSize = 0;
		while( more )
		{
			// Only a read that fills the whole block goes to update; a short read or -1 at end of
			// stream ends the loop with the remainder left in inputBlock. Example with 8-byte
			// blocks and a 20-byte file: two reads of 8 go through update, and the third returns 4
			// and stops the loop.
			nInputSize = inputStreamtoProcess.read( inputBlock );
			if( nInputSize == inputBlock.length )
			{
				// update can return 0 when the cipher holds data back, as in decryption with
				// padding, so only the returned count is written.
				outputStreamAfterProcess.write(
					outputBlock, 0, cipher.update(
						inputBlock, 0, nBlocksize, outputBlock ) );
			}
			else
			{
				more = false;
			}
		}

		byte[] cipherTextOutput = null;

		// In the 20-byte example nInputSize is 4, so doFinal takes those 4 bytes; when the length
		// is a multiple of the block size the last read returns -1 and doFinal() is called with no
		// input, flushing what the cipher still holds plus any padding.
		if( nInputSize > 0 )
		{
			// 最後に読み込んだ端数データがあるとき
			cipherTextOutput = 
				cipher.doFinal( inputBlock, 0, nInputSize );
		}
		else
		{
			cipherTextOutput = cipher.doFinal();
		}
		outputStreamAfterProcess.write( cipherTextOutput );

		return;
	}

	private static void closeQuietly( Closeable closeable )
	{
		if( closeable == null )
		{
			return;
		}
		try
		{
			// An IOException on close is discarded so cleanup cannot override the result already
			// decided by the caller.
			closeable.close();
		}
		catch( IOException ignored )
		{
		}
	}
}
