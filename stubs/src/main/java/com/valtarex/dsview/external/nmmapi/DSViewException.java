/*
 * Stand-in for the DSView host API (com.valtarex.dsview.external.nmmapi): only the members this
 * plug-in implements or calls. The real host supplies this type.
 */
package com.valtarex.dsview.external.nmmapi;

public class DSViewException extends Exception
{
    private int m_errorCode;

    public DSViewException()
    {
        super();
    }

    public DSViewException(String message)
    {
        super(message);
    }

    public DSViewException(int errorCode)
    {
        super("DSView error " + errorCode);
        m_errorCode = errorCode;
    }

    public DSViewException(Throwable cause)
    {
        super(cause);
    }

    public DSViewException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public int getErrorCode()
    {
        return m_errorCode;
    }
}
