/*
 * Tablet variant that is opened when Preferences.ISPAD is set; it adds nothing and runs the
 * parent's onCreate unchanged.
 */
package cn.com.elrotor.cs4android;

import android.os.Bundle;

public class HuodongJoinActivityPAD extends HuodongJoinActivity
{
	private final String	TAG	= "HuodongJoinActivityPAD";

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
