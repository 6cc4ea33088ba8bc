package ixdefen.file.dm;

/**
 * DMファイル・インデックスファイルの形式の誤り。
 */
public class DMFormatException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DMFormatException(String message)
	{
		super(message);
	}
}
