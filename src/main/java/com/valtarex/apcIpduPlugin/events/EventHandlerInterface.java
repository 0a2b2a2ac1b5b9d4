/*
 * Contract for turning a trap id and its bindings into event arguments.
 */
package com.valtarex.apcIpduPlugin.events;

import java.util.Map;

public interface EventHandlerInterface {
	public String[] getArgsFromTraps(Integer evtId, Map varBindings);
}
