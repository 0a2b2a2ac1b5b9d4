package com.valtarex.apcIpduPlugin.network;

/**
 * The plugin's MIB access connection to a unit. APC rack PDUs speak only SNMP, so it is carried
 * by an SNMP connection.
 */
public class PluginAsmpConnection extends PluginSnmpConnection
{
}
