/*
 * Plain holder for a keyed event with string data, count, sum and timestamp.
 */
package cn.com.elrotor.countly;

import java.util.HashMap;

class Event {

	public String key = null;
	
	public HashMap<String,String> data = new HashMap<String,String>();
	public int count = 0;
	public double sum = 0;
	public double timestamp = 0;

}
