/*
 * An NmmOperationException that only wraps a cause, so handlers that catch NmmOperationException
 * also catch it.
 */
package com.valtarex.apcIpduPlugin.services;

/**
 * An NmmOperationException caused by a failure to talk to the unit (no answer, timeout, SNMP
 * error), so callers that only care about NMM failures still catch it.
 */
public class NmmCommunicationException extends NmmOperationException
{
	public NmmCommunicationException(Throwable cause)
	{
		super(cause);
	}
}
