/*
 * The checked exception for NMM requests. It carries a message, a cause, both, or a message with a
 * fallback code.
 */
package com.valtarex.apcIpduPlugin.services;

/**
 * Raised when an NMM or one of its features cannot carry out a request on a unit. A code may
 * stand in for the message (for example 101: the unit's sysObjectID is not supported by the NMM).
 */
public class NmmOperationException extends Exception
{
	public NmmOperationException()
	{
		super();
	}

	public NmmOperationException(String message)
	{
		super(message);
	}

	public NmmOperationException(Throwable cause)
	{
		super(cause);
	}

	public NmmOperationException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * A null message is replaced by one naming the code, so logs still say what went wrong.
	 */
	public NmmOperationException(String message, int code)
	{
		// (null, 101) gives "NMM error 101". A non-null message is kept, and the code is dropped,
		// because it is never stored.
		super(message != null ? message : "NMM error " + code);
	}
}
