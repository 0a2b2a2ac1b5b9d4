/*
 * An empty value with only a no-argument constructor, passed wherever a feature call expects a
 * user.
 */
package com.valtarex.apcIpduPlugin.nmms.model;

/**
 * The user on whose behalf a feature acts (for example a firmware upgrade). Nothing of the user
 * is needed by this plugin yet.
 */
public class User
{
	public User()
	{
	}
}
