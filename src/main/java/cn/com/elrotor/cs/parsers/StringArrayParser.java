/*
 * Flattens a JSONArray of single-key objects into a list of their values, kept in array order.
 */
package cn.com.elrotor.cs.parsers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringArrayParser
{
    public static List<String> parse(JSONArray json) throws JSONException
    {
        List<String> array = new ArrayList<String>();
        int length = json.length();
        for (int i = 0; i < length; i++)
        {
            try
            {
                // Each element's string form is parsed again as an object. Any element that fails
                // to parse, is empty or has no string value is dropped by the catch. So the list
                // can be shorter than the array: [{"a":"x"}, 5] gives ["x"].
                JSONObject obj = new JSONObject(json.getString(i));

                // each element holds a single key; its value is the item
                Iterator<String> it = obj.keys();
                // Only the first key from the iterator is read.
                String key = it.next();

                String item = obj.getString(key);
                array.add(item);
            }
            catch (Exception e)
            {
            }
        }

        return array;
    }
}
