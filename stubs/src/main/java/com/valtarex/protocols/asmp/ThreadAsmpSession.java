// Stand-in for the maker's ASMP library: an ASMP session. No device managed here speaks ASMP, so
// this class carries no behaviour.
package com.valtarex.protocols.asmp;

public class ThreadAsmpSession {
}
