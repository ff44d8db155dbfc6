/*
 * Subclass with a tablet name that adds nothing; its onCreate defers entirely to the parent.
 */
package cn.com.elrotor.cs4android;

import android.os.Bundle;

public class HuodongViewActivityPAD extends HuodongViewActivity
{
	private final String	TAG	= "HuodongViewActivityPAD";

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
