/*
 * Abstract base that ties Parser to a concrete VocType and leaves parse to each subclass.
 */
package cn.com.elrotor.cs.parsers;

import cn.com.elrotor.cs.types.VocType;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractParser<T extends VocType> implements Parser<T>
{
    public abstract T parse(JSONObject json) throws JSONException;
}
